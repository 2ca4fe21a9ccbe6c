/*
 * Builds the settings screen: it looks up its views, hides the Facebook follow and invite rows
 * when no Facebook key is stored, and wires each row to a handler. Each handler opens another
 * activity, saves a preference, shares through WhatsApp or logs the user out. Every handler reads
 * or writes session data through the one UserManager created in onCreate. The selected city label
 * is filled in onResume, so coming back from the city editor shows the new city without rebuilding
 * the screen.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.CityModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.Utils;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.gson.Gson;

public class ConfigurationActivity extends AppCompatActivity
{
	/**
	 * Same instance as this, kept in a field so the anonymous listeners below can reach the
	 * activity, since inside them this refers to the listener.
	 */
	private Activity	activity             = ConfigurationActivity.this;
	private ImageView	configActionVoltar;
	private TextView	configEditCity,
					  configEditProfile,
					  configEditUsername,
					  configFacebook,
					  configFacebookFollow,
					  configFacebookInvite,
					  configLogout,
					  configPolicy,
					  configPontos,
					  configSelectedCity,
					  configTerms,
					  contactsInvite;
	private View       contactsInviteSeparator, separator1, separator2;
	/**
	 * Set in onCreate and used by every listener and by onResume, which the lifecycle always runs
	 * after onCreate.
	 */
	private UserManager user;
	private TextView	messengerInvite,
					  whatsappInvite;
	private Switch configSavePhotos;
	private LinearLayout containerFollow;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_configuration );
		Utils.setColorStatusBar( activity, R.color.redCell );
		// Must exist before the Facebook key check and the switch initialisation further down.
		user = new UserManager( activity );

		// Replaces the process-wide default handler, so an uncaught exception on any thread goes
		// to CrashHandler, built with SplashScreenActivity as its target class.
		Thread.setDefaultUncaughtExceptionHandler( new CrashHandler( this, SplashScreenActivity.class ) );

		configActionVoltar = findViewById( R.id.configActionVoltar );
		configEditProfile = findViewById( R.id.configEditProfile );
		configEditUsername = findViewById( R.id.configEditUsername );
		configEditCity = findViewById( R.id.configEditCity );
		configSelectedCity = findViewById( R.id.configSelectedCity );
		configSavePhotos = findViewById( R.id.configSavePhotos );
		configTerms = findViewById( R.id.configTerms );
		configPontos = findViewById( R.id.configPontos );
		configPolicy = findViewById( R.id.configPolicy );
		configLogout = findViewById( R.id.configLogout );
		configFacebookInvite = findViewById( R.id.configFacebookInvite );
		configFacebookFollow = findViewById( R.id.configFacebookFollow );
		contactsInvite = findViewById( R.id.contactsInvite );
		whatsappInvite = findViewById( R.id.whatsappInvite );
		containerFollow = findViewById( R.id.containerFollow );

		separator1 = findViewById( R.id.separator1 );
		separator2 = findViewById( R.id.separator2 );
		contactsInviteSeparator = findViewById( R.id.contactsInviteSeparator );

		//-------------------------------- esconder opções de follow no facebook --------------------------------
		if( user.getFacebookKeyOnSharedPreferences() == null || user.getFacebookKeyOnSharedPreferences().equals( "" ) )
		{
			// A null key and an empty key both mean no Facebook login; the two separators are
			// hidden along with the follow container and invite row so no separator lines are left
			// around hidden rows.
			containerFollow.setVisibility( View.GONE );
			configFacebookInvite.setVisibility( View.GONE );
			separator1.setVisibility( View.GONE );
			separator2.setVisibility( View.GONE );
		}

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//////////////////////////////////////////////// OnClicks ////////////////////////////////////////////////////
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////

		configActionVoltar.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				activity.finish();
			}
		} );

		configEditProfile.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Intent intent = new Intent( activity, EditProfileActivity.class );
				startActivity( intent );
			}
		} );

		configEditUsername.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Intent intent = new Intent( activity, EditUsernameActivity.class );
				startActivity( intent );
			}
		} );

		configEditCity.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Intent intent = new Intent( activity, EditCityActivity.class );
				startActivity( intent );
			}
		} );

		// The stored value is applied before the listener is attached, so this initial setChecked
		// does not trigger a write back to preferences.
		configSavePhotos.setChecked( user.getSavePhotosOnSharedPreferences() );
		configSavePhotos.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
			{
				// Each toggle is saved at once; the screen has no separate save step.
				user.saveSavePhotosOnSharedPreferences( isChecked );
			}
		} );

		//-------------------------------------- webviews --------------------------------------

		configPontos.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// WebViewActivity takes its title and page address from these two extra keys; the
				// three info rows differ only in the values passed.
				Intent intent = new Intent( activity, WebViewActivity.class );
				intent.putExtra( "kINTENT_WEBVIEW_TITLE", "Pontos" );
				intent.putExtra( "kINTENT_WEBVIEW_URL", "https://portal.example/esquema-de-pontos?mobile=true" );

				startActivity( intent );
			}
		} );

		configTerms.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Intent intent = new Intent( activity, WebViewActivity.class );
				intent.putExtra( "kINTENT_WEBVIEW_TITLE", "Termos de Uso" );
				intent.putExtra( "kINTENT_WEBVIEW_URL", "https://portal.example/termos-de-uso?mobile=true" );

				startActivity( intent );
			}
		} );

		configPolicy.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Intent intent = new Intent( activity, WebViewActivity.class );
				intent.putExtra( "kINTENT_WEBVIEW_TITLE", "Pol\u00edtica de Privacidade" );
				intent.putExtra( "kINTENT_WEBVIEW_URL", "https://portal.example/politica-de-privacidade?mobile=true" );

				startActivity( intent );
			}
		} );

		//-------------------------------------- logout --------------------------------------

		configLogout.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				//Deslogar do Facebook SDK se houve algum login por ele
				String facebookKey = user.getFacebookKeyOnSharedPreferences();
				// Uses the same null-or-empty test as the visibility check, so only sessions with
				// a stored Facebook key log out of the SDK, which is initialised with this
				// activity before LoginManager is used.
				if( facebookKey != null && facebookKey.length() > 0 )
				{
					FacebookSdk.sdkInitialize( activity );
					LoginManager.getInstance().logOut();
				}

				// Runs after the Facebook key has been read, so the check above still sees the
				// stored value.
				user.removeSharedPreferences();

				//Levar usuario para a tela de login
				Intent intent = new Intent( activity, LoginActivity.class );
				//Tratamento para não deixar em stack essa chamada
				intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
				// setFlags replaces the value set on the line before, so the flags in effect are
				// NEW_TASK with CLEAR_TASK; the current task is cleared and LoginActivity starts a
				// fresh one, so Back cannot return to settings.
				intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
				startActivity( intent );

				activity.finish();
			}
		} );

		//-------------------------------------- facebook --------------------------------------

		configFacebookInvite.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				String appLinkUrl, previewImageUrl;

				appLinkUrl = "https://fb.me/YOUR_APP_LINK_ID";
				previewImageUrl = "https://portal.example/rest/Imagem/consultar?id=2853";

				// When the dialog cannot be shown, the click does nothing and shows no message.
				if( AppInviteDialog.canShow() )
				{
					AppInviteContent content = new AppInviteContent.Builder()
							.setApplinkUrl( appLinkUrl )
							.setPreviewImageUrl( previewImageUrl )
							.build();
					AppInviteDialog.show( activity, content );
				}
			}
		} );

		//-------------------------------------- facebook sugestões --------------------------------------

		configFacebookFollow.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Intent intent = new Intent( activity, FacebookFriendsActivity.class );
				startActivity( intent );
			}
		} );

		//-------------------------------------- sugestões --------------------------------------

		//--- convite por contatos fica escondido
		contactsInvite.setVisibility( View.GONE );
		// The row and its separator are always hidden here; the listener below stays attached and
		// would run if the row were shown.
		contactsInviteSeparator.setVisibility( View.GONE );

		contactsInvite.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Intent intent = new Intent( activity, InviteContactsActivity.class );
				startActivity( intent );
			}
		} );

		whatsappInvite.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				PackageManager pm = getPackageManager();
				try
				{

					Intent waIntent = new Intent( Intent.ACTION_SEND );
					waIntent.setType( "text/plain" );
					String text = "Baixe o aplicativo Sabor\n" +
									"Apple Store: goo.gl/7SAHGP\n" +
									"Google Play: goo.gl/WO1opo";

					// Used only as an existence probe: if WhatsApp is not installed this throws
					// NameNotFoundException, control jumps to the toast, and no intent is started.
					pm.getPackageInfo( "com.whatsapp", PackageManager.GET_META_DATA );
					//Check if package exists or not. If not then code
					//in catch block will be called
					waIntent.setPackage( "com.whatsapp" );
					waIntent.putExtra( android.content.Intent.EXTRA_TEXT, text );
					// The chooser wraps an intent already pinned to the WhatsApp package, so only
					// that app's targets are offered.
					startActivity( Intent
							                       .createChooser( waIntent, "Share with" ) );

				}
				catch( PackageManager.NameNotFoundException e )
				{
					Toast.makeText( activity, R.string.whats_not_found, Toast.LENGTH_SHORT ).show();
				}
			}
		} );
	}

	/////////////////////////////////////////////////////////////////
	///////////////////////// ON RESUME /////////////////////////////
	/////////////////////////////////////////////////////////////////

	@Override
	protected void onResume()
	{
		super.onResume();
		String cidadeString;
		cidadeString = user.getCidadeOnSharedPreferences();
		Gson gson = new Gson();
		// The city is stored as CityModel JSON; Gson returns null for a null or empty string, and
		// in that case the label keeps whatever text it already had.
		CityModel cidade = gson.fromJson( cidadeString, CityModel.class );
		if( cidade != null )
		{
			configSelectedCity.setText( cidade.getSigla() );
		}
	}
}
