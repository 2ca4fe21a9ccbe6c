/*
 * Creates or edits a free post made of one photo and a text. With a "post" parcelable extra it
 * pre-fills the text and image and lets the user tap the photo to pick a new one. Without that
 * extra it opens CaptureImage at once, and cancelling closes the screen. A newly picked photo is
 * first uploaded to S3; the S3-done broadcast then sends the post with the returned URL. The
 * server-done broadcast dismisses the progress dialog and returns to the main tabs. Editing
 * without a new photo skips S3. The receivers are live only between onStart and onStop.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormetra.foodstar.Managers.PhotoUploadManager;
import com.tormetra.foodstar.Managers.S3UploadManager;
import com.tormetra.foodstar.Model.ItemMenuModel;
import com.tormetra.foodstar.Model.PostLivreModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.ImageLoaderAS;
import com.tormetra.foodstar.Utils.ProgressDialogNoText;
import com.tormetra.foodstar.Utils.Utils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.apache.commons.lang3.StringEscapeUtils;

public class ConfirmFreePostActivity extends AppCompatActivity
{
	private static final String TAG      = PublishPictureActivity.class.getSimpleName();
	/**
	 * Matched in onActivityResult so that only CaptureImage results are handled.
	 */
	private static final int    PICK_IMAGE_REQUEST_CODE = 9654;

	private Activity activity            = this;
	private Button publishPicturebtn;
	private ImageView publishPreviewPhotoImg, publicarActionVoltarImg;
	private EditText edtTxtPostLivre;
	private FrameLayout containerPostLivrePhoto, editPhotoOverlay;
	private ItemMenuModel item;
	/**
	 * Set only by a successful capture result; when present it takes precedence over the existing
	 * post on publish.
	 */
	private Uri photoUri;
	private PostLivreModel postLivre;
	private S3UploadManager s3UploadManager;
	private ProgressDialogNoText dialog;
	private long codigoEstabelecimento;
	private PhotoUploadManager photoUploadManager;
	/**
	 * Escaped text kept in a field because, for a new photo, the server upload happens later in
	 * the S3 broadcast receiver.
	 */
	private String texto;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_confirm_free_post );
		Utils.setColorStatusBar( activity, R.color.redCell );
		Thread.setDefaultUncaughtExceptionHandler( new CrashHandler( this, SplashScreenActivity.class ) );

		s3UploadManager = new S3UploadManager( this );
		photoUploadManager = new PhotoUploadManager( activity );

		publishPreviewPhotoImg = findViewById( R.id.publishPreviewPhotoImg );
		publicarActionVoltarImg = findViewById( R.id.publicarActionVoltarImg );
		publishPicturebtn = findViewById( R.id.publishPicturebtn );
		edtTxtPostLivre = findViewById( R.id.edtTxtPostLivre );
		containerPostLivrePhoto = findViewById( R.id.containerPostLivrePhoto );
		editPhotoOverlay = findViewById( R.id.editPhotoOverlay );

		/*
		 * onClick que fecha a activity
		 */
		publicarActionVoltarImg.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				activity.finish();
			}
		} );

		/*
		 * onClick que faz upload da imagem nova para
		 * o S3 ou, ao editar um post existente,
		 * envia o post direto para o servidor
		 */
		publishPicturebtn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				texto = edtTxtPostLivre.getText().toString();

				try
				{
					Log.d( "utf-8", texto );

					texto = StringEscapeUtils.escapeJava( texto );
					Log.d( "ISO-8859-1", texto );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}

				// Reads the username straight from the named preferences file, with an empty
				// string when absent.
				String username = getSharedPreferences( "kFSSharedPreferences_MY_PREFS_NAME", MODE_PRIVATE )
										  .getString( "kFSSharedPreferences_Username", "" );
				// A new photo wins over edit mode; with neither a photo nor a post, the click does
				// nothing.
				if( photoUri != null )
				{
					s3UploadManager.beginUploadOfPost( photoUri, username );
					dialog = ProgressDialogNoText.show( activity, "", "" );
				}
				else if( postLivre != null )
				{
					// A post without an image sends an empty string as the image URL.
					photoUploadManager.uploadDePostLivre(postLivre.getCodigo(), postLivre.getEstabelecimento().getCodigo(), postLivre.getImagem() != null ? postLivre.getImagem().getHighResUrl() : "", texto );
					dialog = ProgressDialogNoText.show( activity, "", "" );
				}
			}
		} );

		// Defaults to 0 when the extra is absent; in edit mode it is replaced by the post's
		// establishment code.
		codigoEstabelecimento = getIntent().getIntExtra( "codigoEstabelecimento", 0 );
		if( getIntent().getParcelableExtra( "post" ) != null )
		{
			postLivre = getIntent().getParcelableExtra( "post" );
			codigoEstabelecimento = postLivre.getEstabelecimento().getCodigo();
			edtTxtPostLivre.setText( postLivre.getTexto() );
			if(postLivre.getImagem() != null)
				ImageLoaderAS.getInstance( activity ).displayImage( postLivre.getImagem().getHighResUrl(), publishPreviewPhotoImg );
			else
				ImageLoaderAS.getInstance( activity ).displayImage( null, publishPreviewPhotoImg );

			// Edit mode is shown by a green button labelled save and the overlay that invites
			// tapping the photo.
			publishPicturebtn.setBackgroundColor( getResources().getColor( R.color.greenDefault ) );
			publishPicturebtn.setText( R.string.salvar );
			editPhotoOverlay.setVisibility( View.VISIBLE );

			containerPostLivrePhoto.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					Intent intent = new Intent( activity, CaptureImage.class );
					// CaptureImage gets a minimum size of 960 by 628 and the free-post flag, the
					// same extras as the launch in the else branch.
					intent.putExtra( "minWidth", 960 );
					intent.putExtra( "minHeight", 628 );
					intent.putExtra( "isFreePost", true );
					startActivityForResult( intent, PICK_IMAGE_REQUEST_CODE );
				}
			} );
		}
		else
		{
			Intent intent = new Intent( activity, CaptureImage.class );
			intent.putExtra( "minWidth", 960 );
			intent.putExtra( "minHeight", 628 );
			intent.putExtra( "isFreePost", true );
			startActivityForResult( intent, PICK_IMAGE_REQUEST_CODE );
		}
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		if( requestCode == PICK_IMAGE_REQUEST_CODE )
		{
			if( resultCode == RESULT_OK )
			{
				Log.d( TAG, "uri: " + data.getData().toString() );
				photoUri = data.getData();
				// Evicts any copy cached under this URI string from the loader's memory and disk
				// caches, so a later load of the same URI does not show an older image.
				MemoryCacheUtils.removeFromCache( photoUri.toString(), ImageLoaderAS
						                                                      .getInstance( activity )
						                                                      .getMemoryCache() );
				DiskCacheUtils.removeFromCache( photoUri.toString(), ImageLoaderAS
						                                                     .getInstance( activity )
						                                                     .getDiskCache() );
				// Decodes from the URI's path, so the result is expected to be a file URI.
				Bitmap bitmap = BitmapFactory.decodeFile( photoUri.getPath() );
				publishPreviewPhotoImg.setImageBitmap( bitmap );
				publishPicturebtn.setBackgroundColor( getResources()
						                                      .getColor( R.color.greenDefault ) );
			}
			else if( resultCode == RESULT_CANCELED )
			{
				// Cancelling closes the whole screen, in edit mode too when the user backs out of
				// picking a replacement photo.
				activity.finish();
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Registered here and unregistered in onStop, so broadcasts sent while the screen is
		// stopped are not received here.
		Utils.registerAppReceiver( activity, uploadPhotoToS3Listener, new IntentFilter( "BROADCAST_UPLOAD_S3_DONE" ) );
		Utils.registerAppReceiver( activity, uploadPhotoToServerListener, new IntentFilter( "BROADCAST_UPLOAD_SERVER_DONE" ) );
		Utils.registerAppReceiver( activity, uploadPhotoToS3ErrorListener, new IntentFilter( "BROADCAST_UPLOAD_S3_ERROR" ) );
	}

	@Override
	public void onStop()
	{
		super.onStop();
		activity.unregisterReceiver( uploadPhotoToS3Listener );
		activity.unregisterReceiver( uploadPhotoToServerListener );
		activity.unregisterReceiver( uploadPhotoToS3ErrorListener );
	}

	/**
	 * Broadcast chamado quando o upload para o s3 é realizado
	 */
	private BroadcastReceiver uploadPhotoToS3Listener = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			String urlS3 = intent.getStringExtra( "urlS3" );

			//Enviar o post com a imagem do s3 para o servidor
			Log.d( TAG, "subiu no s3: " + urlS3 );
			// A new post is sent with code 0L and the establishment code set in onCreate; an
			// edited post keeps its own code.
			photoUploadManager.uploadDePostLivre( postLivre != null ? postLivre.getCodigo() : 0L, codigoEstabelecimento, urlS3, texto );
		}
	};

	private BroadcastReceiver uploadPhotoToS3ErrorListener = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			// On S3 failure only the dialog is dismissed; the screen stays open so the user can
			// press publish again.
			dialog.dismiss();
		}
	};

	/**
	 * Broadcast chamado quando o upload para o servidor é realizado
	 */
	private BroadcastReceiver uploadPhotoToServerListener = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			dialog.dismiss();
			Intent i = new Intent( activity, TabsMainActivity.class );
			// CLEAR_TOP with goHome and shouldRefresh asks the main tabs to go to home and reload
			// so the new post appears.
			i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			i.putExtra( "goHome", true );
			i.putExtra( "shouldRefresh", true );
			startActivity( i );
			activity.finish();
		}
	};
}
