/*
 * Builds and queues the app's HTTP calls to its backend. Each public method joins an endpoint path
 * to the environment base from Utils.getEnvironment and, in most cases, appends the stored session
 * id. It then fills a string-to-string parameter map, wraps everything in a FoodstarWSRequest and
 * adds it to the queue held by WebServiceSingleton. No method returns data: replies arrive later
 * through the Response.Listener passed in, so callers must handle them asynchronously. The saved
 * city is read once in the constructor, while the session id is reread from SharedPreferences on
 * every call, and each request is logged with Log.d after it is queued.
 */
package com.tormetra.foodstar.WebServices;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tormetra.foodstar.Managers.DishesManager;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.CityModel;
import com.tormetra.foodstar.Model.MenuItemModel;
import com.tormetra.foodstar.Utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Methods share no mutable state apart from cidadeId, which is set only in the constructor, so a
 * city saved after construction is seen only by a new instance. The session id is not cached:
 * putJsessionid reads it per call, so an id stored after this object was built still reaches later
 * requests. Apart from that, the methods are independent and can be called in any order.
 */
public class WebServiceAPI {
    /**
     * Passed to every FoodstarWSRequest and to WebServiceSingleton.getInstance, and used by
     * createURL and putJsessionid to reach the environment base and the preferences. It therefore
     * has to remain usable for as long as this object keeps building requests.
     */
    private Context context;
    /**
     * Used only in the constructor, to turn the saved city string into a CityModel.
     */
    private Gson gson;
    /**
     * Built with the same context and consulted only in the constructor, to fetch the saved city
     * string.
     */
    private UserManager userManager;
    /**
     * Stays at the long default 0 when no city could be parsed, and then every city-scoped call
     * sends codigoCidade as "0": whatToEat puts "0" in its map, and the GET lookups end their
     * query string in codigoCidade=0. getRestaurantesPorTipo does not read this field; it takes
     * its own cidadeId argument and drops the key when that is 0.
     */
    private long cidadeId;

    public WebServiceAPI(Context context) {
        this.context = context;
        this.gson = new Gson();
        this.userManager = new UserManager(context);

        // Returns the city as the JSON text that was saved earlier, which Gson parses on the next
        // line.
        String cidadeString = userManager.getCidadeOnSharedPreferences();
        // Gson returns null for a null or empty string, which the check below turns into "no
        // city". Text that is not valid JSON makes fromJson throw, and that exception leaves the
        // constructor, so the object is never created.
        CityModel cidade = gson.fromJson(cidadeString, CityModel.class);
        // Without a parsed city, cidadeId keeps 0 rather than being assigned from a null model,
        // which would throw a NullPointerException.
        if (cidade != null) {
            cidadeId = cidade.getId();
        }
    }

    /**
     * Password login. The credentials are posted to the bare /login path, not to a /rest endpoint,
     * under the keys username and password. The reply, whatever FoodstarWSRequest makes of it,
     * goes to successListener.
     */
    public void login(String username, String senha, Response.Listener successListener){
        Map<String, String> params = new HashMap<String, String>();
        // The argument senha travels under the key password, and username under username.
        // facebookLoginAndUsername sends its own login name under the key login instead.
        params.put("password", senha);
        params.put("username", username);
        String url = createURL("/login");
        // The session suffix is added even to login calls, so any id already stored is sent along.
        // With nothing stored, the path stays exactly /login.
        url = putJsessionid(url);
        // Every call in this class builds its request the same way: HTTP method, context, final
        // URL, parameter map (possibly null) and listener. Only the contents differ from method to
        // method.
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, params, successListener);
        // getInstance is called with the context each time. The queue is held by the singleton,
        // not by this object, so requests from different WebServiceAPI instances share it.
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        // Logs the request's toString output under the REQUEST: tag after it has been queued.
        // Every public method ends with this same line.
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Facebook login against the same /login path. The map carries only facebookId, with no
     * username or password keys.
     */
    public void facebookLogin(String facebookId, Response.Listener<String> successListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("facebookId", facebookId);
        String url = createURL("/login");
        url = putJsessionid(url);
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, params, successListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Same /login path, sending facebookId together with a chosen name under the key login. It
     * differs from facebookLogin only by that extra key.
     */
    public void facebookLoginAndUsername(String facebookId, String login, Response.Listener successListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("facebookId", facebookId);
        params.put("login", login);
        String url = createURL("/login");
        url = putJsessionid(url);
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, params, successListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Pages the feed by image id instead of page number. Pass 0 for the first page and the map
     * stays empty. Pass a later id, say 4521, and the map holds ultimoIdImagem=4521, so the caller
     * must remember the id of the last image it received.
     */
    public void getFeedListWithPage(long idUltimaImagem, Response.Listener<String> successListener){
        Map<String, String> params = new HashMap<String, String>();
        // 0 is treated as "no cursor"; any other value, negative ones included, is sent as is.
        if(idUltimaImagem != 0){
            params.put("ultimoIdImagem", String.valueOf(idUltimaImagem));
        }
        String url = createURL("/rest/cliente.Usuario/listarFeed2");
        url = putJsessionid(url);
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, params, successListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * The flag is the item's current state, and the request asks for the opposite.
     * isJaProvei=false posts to habilitarJaProvei and isJaProvei=true posts to
     * desabilitarJaProvei, so passing the target state instead of the current one inverts the
     * action. postQuero and postFavorito follow the same rule.
     */
    public void postJaProvei(String username, long itemMenuCode, boolean isJaProvei, Response.Listener<String> successListener){
        Map<String, String> params = new HashMap<String, String>();
        params.put("usuario_login", username);
        params.put("itemMenu_codigo", String.valueOf(itemMenuCode));
        params.put("_retorno", "json");
        String url;
        // Chooses the endpoint for the opposite of the current state; the parameter map is the
        // same in both branches.
        if(!isJaProvei){
            url = createURL("/rest/info.EstadoItemMenu/habilitarJaProvei");
        }else{
            url = createURL("/rest/info.EstadoItemMenu/desabilitarJaProvei");
        }
        url = putJsessionid(url);
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, params, successListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Same shape as postJaProvei, using the Quero endpoints. For example, isQuero=true with
     * itemMenuCode 12 posts itemMenu_codigo=12 to desabilitarQuero.
     */
    public void postQuero(String username, long itemMenuCode, boolean isQuero, Response.Listener<String> successListener){
        Map<String, String> params = new HashMap<String, String>();
        params.put("usuario_login", username);
        params.put("itemMenu_codigo", String.valueOf(itemMenuCode));
        params.put("_retorno", "json");
        String url;
        // false selects habilitarQuero and true selects desabilitarQuero; both branches send the
        // same three keys.
        if(!isQuero){
            url = createURL("/rest/info.EstadoItemMenu/habilitarQuero");
        }else{
            url = createURL("/rest/info.EstadoItemMenu/desabilitarQuero");
        }
        url = putJsessionid(url);
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, params, successListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Same shape as postJaProvei, using the Favorito endpoints and the keys usuario_login,
     * itemMenu_codigo and _retorno.
     */
    public void postFavorito(String username, long itemMenuCode, boolean isFavorito, Response.Listener<String> successListener){
        Map<String, String> params = new HashMap<String, String>();
        params.put("usuario_login", username);
        params.put("itemMenu_codigo", String.valueOf(itemMenuCode));
        params.put("_retorno", "json");
        String url;
        // Passing the current favourite state: false enables the favourite and true disables it.
        if(!isFavorito){
            url = createURL("/rest/info.EstadoItemMenu/habilitarFavorito");
        }else{
            url = createURL("/rest/info.EstadoItemMenu/desabilitarFavorito");
        }
        url = putJsessionid(url);
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, params, successListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Toggles a like on a photo. Unlike the three item toggles above, it sends neither a user
     * login nor _retorno, only codigoFoto, so the user is known to the request only through the
     * session suffix. isCurtida=false posts to Like/salvar and true posts to Like/remover.
     */
    public void postCurtida(long codigoFoto, boolean isCurtida, Response.Listener<String> successListener){
        Map<String, String> params = new HashMap<String, String>();
        params.put("codigoFoto", String.valueOf(codigoFoto));
        String url;
        // As with the other toggles, the flag is the current state and the chosen endpoint does
        // the opposite.
        if(!isCurtida){
            url = createURL("/rest/info.Like/salvar");
        }else{
            url = createURL("/rest/info.Like/remover");
        }
        url = putJsessionid(url);
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, params, successListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Posts the photo code as codigo to removerFotoDoUsuario. For sponsored posts,
     * removerPostLivre uses a different endpoint with the same key.
     */
    public void removerPost(long codigo, Response.Listener<String> successListener){
        Map<String, String> params = new HashMap<String, String>();
        params.put("codigo", String.valueOf(codigo));
        String url = createURL("/rest/info.Foto/removerFotoDoUsuario");
        url = putJsessionid(url);
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, params, successListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Sends no session suffix, so the request is identical whether or not a session id is stored.
     * The only parameter is the city read at construction.
     */
    public void whatToEat(final Response.Listener<String> whatToEatListener){
        String api = "/rest/info.TipoItemMenu/listarComFotos";
        String url = createURL(api);
        Map<String, String> params = new HashMap<String, String>();
        // cidadeId is the value captured in the constructor, so it is 0 when no city was saved at
        // that time.
        params.put("codigoCidade", String.valueOf(cidadeId));
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, params, whatToEatListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * A GET with its filters in the query string, so putJsessionid is not applied and the map is
     * null. Like comidinhas and bares, it carries the saved city as codigoCidade.
     */
    public void restaurantes(final Response.Listener<String> restaurantesListener) {
        // The filters are joined into the query string by plain concatenation and are not
        // URL-encoded. For cidadeId 7 the path ends in
        // tipoEstabelecimento=RESTAURANTE&_retorno=json&codigoCidade=7.
        String api = "/rest/GuiaEstabelecimento/listarEstabelecimentosAtivosComFotosSimplificado?tipoEstabelecimento=RESTAURANTE&_retorno=json&codigoCidade=" + String.valueOf(cidadeId);
        String url = createURL(api);
        Request<String> request = new FoodstarWSRequest(Request.Method.GET, context, url, null, restaurantesListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Same GET listing as restaurantes, with tipoEstabelecimento=COMIDINHA. It also passes a map
     * repeating codigoCidade, so the city appears both in the query string and in the map given to
     * FoodstarWSRequest.
     */
    public void comidinhas(final Response.Listener<String> comidinhasListener) {
        String api = "/rest/GuiaEstabelecimento/listarEstabelecimentosAtivosComFotosSimplificado?tipoEstabelecimento=COMIDINHA&_retorno=json&codigoCidade=" + String.valueOf(cidadeId);
        String url = createURL(api);
        // This map holds the same value as the codigoCidade already in the query string above, so
        // a change to the city source has to be made in both places.
        Map<String, String> params = new HashMap<String, String>();
        params.put("codigoCidade", String.valueOf(cidadeId));
        Request<String> request = new FoodstarWSRequest(Request.Method.GET, context, url, params, comidinhasListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Same as comidinhas with tipoEstabelecimento=BAR, carrying the city in both the query string
     * and the map. No session suffix is appended.
     */
    public void bares(final Response.Listener<String> baresListener) {
        String api = "/rest/GuiaEstabelecimento/listarEstabelecimentosAtivosComFotosSimplificado?tipoEstabelecimento=BAR&_retorno=json&codigoCidade=" + String.valueOf(cidadeId);
        String url = createURL(api);
        Map<String, String> params = new HashMap<String, String>();
        params.put("codigoCidade", String.valueOf(cidadeId));
        Request<String> request = new FoodstarWSRequest(Request.Method.GET, context, url, params, baresListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Reads the static DishesManager.idItemMenu when the method runs, not when this object is
     * built. The caller must set that field first; the value is sent as codigoTipoItemMenu, sorted
     * by the fixed orderBy value item.
     */
    public void dishesById(final Response.Listener<String> dishesListener) {
        String api = "/rest/info.ItemMenu/listarPorRestaurante";
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("_retorno", "json");
        // A static shared across the app. Whatever value it holds at this moment is sent,
        // including a stale one left by an earlier screen.
        hashMap.put("codigoTipoItemMenu", String.valueOf(DishesManager.idItemMenu));
        hashMap.put("orderBy", "item");
        String url = createURL(api);
        url = putJsessionid(url);
        Request<String> request =  new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, dishesListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Calls the same listarPorRestaurante endpoint as dishesById, but filters by guia=pratos
     * instead of an item type. There is no establishment or city parameter.
     */
    public void dishesByGuia(final Response.Listener<String> dishesListener) {
        String api = "/rest/info.ItemMenu/listarPorRestaurante";
        String url = createURL(api);
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("_retorno", "json");
        hashMap.put("guia", "pratos");
        hashMap.put("orderBy", "item");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, dishesListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Same endpoint again, filtered by codigoEstabelecimento. This request is identical to the one
     * getMenuPorRestaurante builds: same path, suffix and two keys.
     */
    public void dishesByEstablishment(int codigoEstabelecimento, final Response.Listener<String> dishesPerEstablishmentListener) {
        String api = "/rest/info.ItemMenu/listarPorRestaurante";
        String url = createURL(api);
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("_retorno", "json");
        hashMap.put("codigoEstabelecimento", String.valueOf(codigoEstabelecimento));
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, dishesPerEstablishmentListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Same keys as dishesByEstablishment, sent to the variant endpoint
     * listarPorRestauranteIncluindoInativos.
     */
    public void dishesByEstablishmentWithInactive(int codigoEstabelecimento, final Response.Listener<String> dishesPerEstablishmentListener) {
        String api = "/rest/info.ItemMenu/listarPorRestauranteIncluindoInativos";
        String url = createURL(api);
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("_retorno", "json");
        hashMap.put("codigoEstabelecimento", String.valueOf(codigoEstabelecimento));
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, dishesPerEstablishmentListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Pages photos of one menu item. paginacao is sent exactly as given, so the caller decides
     * whether numbering starts at 0 or 1; admDishesGrid uses the same keys.
     */
    public void dishesGrid(long codigoItemMenu, final int paginacao, final Response.Listener<String> dishesGridListener) {
        String api = "/rest/info.Foto/listarPorItemMenu";
        String url = createURL(api);
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("_retorno", "json");
        hashMap.put("codigoItemMenu", String.valueOf(codigoItemMenu));
        hashMap.put("paginacao", String.valueOf(paginacao));
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, dishesGridListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Same parameters as dishesGrid, sent to listarPorItemMenuUsuario.
     */
    public void admDishesGrid(long codigoItemMenu, final int paginacao, final Response.Listener<String> dishesGridListener) {
        String api = "/rest/info.Foto/listarPorItemMenuUsuario";
        String url = createURL(api);
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("_retorno", "json");
        hashMap.put("codigoItemMenu", String.valueOf(codigoItemMenu));
        hashMap.put("paginacao", String.valueOf(paginacao));
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, dishesGridListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Fetches one menu item by posting its code as codigo to ItemMenu/consultar.
     */
    public void postagemItemMenu(long codigoItemMenu, final Response.Listener<String> postagemItemMenuListener) {
        String api = "/rest/info.ItemMenu/consultar";
        String url = createURL(api);
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("_retorno", "json");
        hashMap.put("codigo", String.valueOf(codigoItemMenu));
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, postagemItemMenuListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Despite the parameter name, the value is sent as codigo to Foto/consultar, so the caller
     * must pass a photo code.
     */
    public void postagemFoto(long codigoItemMenu, final Response.Listener<String> postagemFotoListener) {
        String api = "/rest/info.Foto/consultar";
        String url = createURL(api);
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("_retorno", "json");
        hashMap.put("codigo", String.valueOf(codigoItemMenu));
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, postagemFotoListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * First of three notification lists that send forceFetch=metadados. This one pages with
     * paginacao taken from pagina.
     */
    public void myNotifications(int pagina, final Response.Listener<String> notificationsListener) {
        String url = createURL("/rest/notificacao.mobile.NotificacaoMobile/listarNotificacoesAbaVoceSimplificado");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("forceFetch", "metadados");
        hashMap.put("paginacao", String.valueOf(pagina));
        Request<String> request =  new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, notificationsListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Posts no parameters at all (the map is null). It returns only what contarNotificacoesAbaVoce
     * replies, through the listener.
     */
    public void getNewNotifications(final Response.Listener<String> notificationsListener) {
        String url = createURL("/rest/notificacao.mobile.NotificacaoMobile/contarNotificacoesAbaVoce");
        url = putJsessionid(url);
        Request<String> request =  new FoodstarWSRequest(Request.Method.POST, context, url, null, notificationsListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Same parameters as myNotifications, aimed at the Seguindo tab endpoint.
     */
    public void notificationsFollowing(int pagina, final Response.Listener<String> notificationsListener) {
        String url = createURL("/rest/notificacao.mobile.NotificacaoMobile/listarNotificacoesAbaSeguindoSimplificado");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("forceFetch", "metadados");
        hashMap.put("paginacao", String.valueOf(pagina));
        Request<String> request =  new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, notificationsListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Sends forceFetch=metadados without any page number, so there is one request per list.
     */
    public void myReservations(final Response.Listener<String> reservationsListener) {
        String url = createURL("/rest/notificacao.mobile.NotificacaoMobile/listarNotificacoesLembreteReserva");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("forceFetch", "metadados");
        Request<String> request =  new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, reservationsListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Sends only the target login and _retorno, with no current-state flag. Two consecutive calls
     * therefore send identical requests, unlike postJaProvei, where the flag picks the endpoint.
     */
    public void follow(String username, final Response.Listener<String> followListener) {
        String url = createURL("/rest/cliente.Usuario/adicionarOuRemoverUsuarioSeguindo");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("login", username);
        hashMap.put("_retorno", "json");
        Request<String> request =  new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, followListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * The user is sent under loginUsuario, not under the login key used by most user endpoints
     * here.
     */
    public void kingdoms(String username, final Response.Listener<String> listener) {
        String url = createURL("/rest/info.ContagemFotos/encontraEstabelecimentosDosQuaisUsuarioEhRei");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("loginUsuario", username);
        hashMap.put("_retorno", "json");
        Request<String> request =  new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Sends both the login and the numeric id, converted with String.valueOf, to listarBadges.
     */
    public void badges(String username, long id, final Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/listarBadges");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("login", username);
        hashMap.put("id", String.valueOf(id));
        hashMap.put("_retorno", "json");

        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Identifies the user only through the session suffix added by putJsessionid; the map holds
     * nothing but _retorno.
     */
    public void getMyProfile(final String jsessionid, final Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/me");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Posts facebookId to contemFacebook. The listener receives whatever reply comes back.
     */
    public void checkFacebook(String facebookId, final Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/contemFacebook");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("facebookId", facebookId);
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Posts the candidate login to existeLogin.
     */
    public void checkLogin(String login, final Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/existeLogin");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("login", login);
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Posts only the email address to esqueciMinhaSenha, with the session suffix when one is
     * stored.
     */
    public void sendNewPassword(String email, final Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/esqueciMinhaSenha");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("email", email);
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Calls the same consultarPublico endpoint as getUserInfo, adding versao=2. This extra key is
     * the only difference between the two requests.
     */
    public void fetchRankingAndFollowers(String login, final Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/consultarPublico");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("login", login);
        hashMap.put("versao", "2");
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * The login string is sent under codigoUsuario, and paginacao is sent as given.
     */
    public void getPostados(String username, final int paginacao, final Response.Listener<String> listener) {
        String url = createURL("/rest/info.Foto/listarPorUsuario");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("codigoUsuario", username);
        hashMap.put("paginacao", String.valueOf(paginacao));
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * List counterpart of postJaProvei: it uses the same usuario_login key plus paginacao.
     */
    public void getJaProvei(String username, final int paginacao, final Response.Listener<String> listener) {
        String url = createURL("/rest/info.EstadoItemMenu/listarJaProvados");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("usuario_login", username);
        hashMap.put("paginacao", String.valueOf(paginacao));
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * List counterpart of postQuero, with the same keys as getJaProvei.
     */
    public void getQuero(String username, final int paginacao, final Response.Listener<String> listener) {
        String url = createURL("/rest/info.EstadoItemMenu/listarQueridos");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("usuario_login", username);
        hashMap.put("paginacao", String.valueOf(paginacao));
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * List counterpart of postFavorito, with the same keys as getJaProvei.
     */
    public void getFavoritos(String username, final int paginacao, final Response.Listener<String> listener) {
        String url = createURL("/rest/info.EstadoItemMenu/listarFavoritos");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("usuario_login", username);
        hashMap.put("paginacao", String.valueOf(paginacao));
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Besides the login, it sends the constructor-time city, so the result is limited to
     * codigoCidade as it was when this object was created.
     */
    public void getRecomendacoes(String username, final Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/listarEstabelecimentosSeguindo");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("login", username);
        hashMap.put("_retorno", "json");
        hashMap.put("codigoCidade", String.valueOf(cidadeId));
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Sends login and codigoCidade but no _retorno, unlike most other endpoints in this class.
     */
    public void getRanking(String username, final Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/calculaRankingPostsComQuantosPontosFaltam");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("login", username);
        hashMap.put("codigoCidade", String.valueOf(cidadeId));
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Registration sends no session suffix. The email fills both email and confirmarEmail, so
     * those two always match. senha and confirmarSenha are passed through separately, so a
     * mismatch between them is not caught here.
     */
    public void registrarUsuario(String email, String nome, String sobrenome, String login, String senha,
                                 String confirmarSenha, final Response.Listener<String> listener) {
        // The path is used exactly as written, including its trailing characters, because
        // createURL only prepends the environment base.
        String url = createURL("/rest/cliente.Usuario/registrarUsuarioMobile ");
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("login", login);
        hashMap.put("email", email);
        hashMap.put("confirmarEmail", email);
        hashMap.put("nome", nome);
        hashMap.put("sobrenome", sobrenome);
        hashMap.put("senha", senha);
        hashMap.put("confirmarSenha", confirmarSenha);
        hashMap.put("_retorno", "json");

        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Optional fields are sent only when they hold a value. For example, sexo "E" with an empty
     * dataNascimento leaves both keys out, while email, nome, sobrenome, login and id are always
     * present, even when they are null.
     */
    public void editProfile(String email, String nome, String sobrenome, String sexo, String dataNascimento,
                            String login, String id, final Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/editar");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();

        hashMap.put("email", email);
        hashMap.put("nome", nome);
        hashMap.put("sobrenome", sobrenome);
        // A null or zero-length birth date leaves the key out entirely instead of sending an empty
        // value.
        if(dataNascimento != null && dataNascimento.length() > 0){
            hashMap.put("dataNascimento", dataNascimento);
        }
        // A sexo of "E", like null or empty, is left out of the map. Any other non-empty string is
        // sent unchanged.
        if(sexo != null && sexo.length() > 0 && !sexo.equals("E")){
            hashMap.put("sexo", sexo);
        }
        hashMap.put("login", login);
        hashMap.put("id", id);
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * The password argument is sent under confirmarSenha, next to the new login.
     */
    public void editUsername(String username, String senha, final Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/trocarLogin");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("login", username);
        hashMap.put("confirmarSenha", senha);
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Variant used without a password: it sends only the new login to trocarLoginSemSenha.
     */
    public void editUsernameFacebook(String username, final Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/trocarLoginSemSenha");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("login", username);
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * The cidadeId parameter shadows the field, so this call uses the caller's city, not the one
     * saved at construction. With cidadeId 0 the codigoCidade key is left out instead of being
     * sent as "0". textoProcura is always sent empty.
     */
    public void getRestaurantesPorTipo(String parametro, long cidadeId, final Response.Listener<String> listener) {
        String url = createURL("/rest/GuiaEstabelecimento/procurarEstabelecimentosComGuiasSimplificadoSemTrending");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("tipoEstabelecimento", parametro);
        hashMap.put("textoProcura", "");
        hashMap.put("", "json");
        // 0 means "no city filter" here; any other value becomes codigoCidade.
        if(cidadeId != 0){
            hashMap.put("codigoCidade", String.valueOf(cidadeId));
        }
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Builds the same request as dishesByEstablishment: listarPorRestaurante with
     * codigoEstabelecimento and _retorno.
     */
    public void getMenuPorRestaurante(int restauranteID, final Response.Listener<String> listener) {
        String url = createURL("/rest/info.ItemMenu/listarPorRestaurante");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("codigoEstabelecimento", String.valueOf(restauranteID));
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Registers a photo that is already stored elsewhere: only the urlAmazon string and the item
     * code are posted, and no image bytes pass through this method.
     */
    public void uploadDePost(long codigoItemMenu, String urlAmazon, final Response.Listener<String> listener) {
        String url = createURL("/rest/info.Foto/upload");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("codigoItemMenu", String.valueOf(codigoItemMenu));
        hashMap.put("urlAmazon", urlAmazon);
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * codigoPost 0 means a new post, so no codigo key is sent; a non-zero code is sent as codigo.
     * codigoEstabelecimento 0 sends empresaPatrocinio_codigo=1 instead of codigoRestaurante.
     */
    public void uploadDePostLivre(long codigoPost, long codigoEstabelecimento, String urlAmazon, String texto, final Response.Listener<String> listener) {
        String url = createURL("/rest/post.PostPatrocinado/upload");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // A non-zero code identifies an existing post for the same upload endpoint.
        if(codigoPost != 0){
            hashMap.put("codigo", String.valueOf(codigoPost));
        }
        // Exactly one of the two owner keys is sent. For example, codigoEstabelecimento 33 gives
        // codigoRestaurante=33 and no empresaPatrocinio_codigo.
        if(codigoEstabelecimento == 0){
            hashMap.put("empresaPatrocinio_codigo", "1");
        }else{
            hashMap.put("codigoRestaurante", String.valueOf(codigoEstabelecimento));
        }
        hashMap.put("texto", texto);
        hashMap.put("urlAmazon", urlAmazon);
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Posts with a null map: the URL, plus the session suffix when one is stored, is the whole
     * request.
     */
    public void getCidades(final Response.Listener<String> listener) {
        String url = createURL("/rest/info.Cidade/listar");
        url = putJsessionid(url);
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, null, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    public void getFoodstarPicks(final Response.Listener<String> listener) {
        String api = "/rest/GuiaEstabelecimento/procurarEstabelecimentosComGuiasSimplificado?tipoEstabelecimento=TODOS&textoProcura&_retorno=json&codigoCidade=" + String.valueOf(cidadeId);
        String url = createURL(api);
        Request<String> request = new FoodstarWSRequest(Request.Method.GET, context, url, null, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Same search endpoint with tipoEstabelecimento=RESTAURANTE and the saved city in the query
     * string.
     */
    public void getTipoDeCozinha(final Response.Listener<String> listener) {
        String api = "/rest/GuiaEstabelecimento/procurarEstabelecimentosComGuiasSimplificado?tipoEstabelecimento=RESTAURANTE&textoProcura&_retorno=json&codigoCidade=" + String.valueOf(cidadeId);
        String url = createURL(api);
        Request<String> request = new FoodstarWSRequest(Request.Method.GET, context, url, null, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Same search endpoint with tipoEstabelecimento=COMIDINHA in the query string.
     */
    public void getOcasiao(final Response.Listener<String> listener) {
        String api = "/rest/GuiaEstabelecimento/procurarEstabelecimentosComGuiasSimplificado?tipoEstabelecimento=COMIDINHA&textoProcura&_retorno=json&codigoCidade=" + String.valueOf(cidadeId);
        String url = createURL(api);
        Request<String> request = new FoodstarWSRequest(Request.Method.GET, context, url, null, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Same search endpoint with tipoEstabelecimento=BAR in the query string.
     */
    public void getBairro(final Response.Listener<String> listener) {
        String api = "/rest/GuiaEstabelecimento/procurarEstabelecimentosComGuiasSimplificado?tipoEstabelecimento=BAR&textoProcura&_retorno=json&codigoCidade=" + String.valueOf(cidadeId);
        String url = createURL(api);
        Request<String> request = new FoodstarWSRequest(Request.Method.GET, context, url, null, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Pages users who liked a photo. The code arrives as a String and is sent unchanged, and the
     * page goes under nPagina rather than paginacao.
     */
    public void getGoodPhoto(String codigo, int pagina, final Response.Listener<String> listener) {
        String url = createURL("/rest/info.Foto/listarUsuariosQueDeramLike");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("codigo", codigo);
        hashMap.put("_retorno", "json");
        hashMap.put("nPagina", String.valueOf(pagina));
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Same parameters as getGoodPhoto, for the ItemMenu favourite list.
     */
    public void getFavoritoUsers(String codigo, int pagina, final Response.Listener<String> listener) {
        String url = createURL("/rest/info.ItemMenu/listarUsuariosQueMarcaramFavorito");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("codigo", codigo);
        hashMap.put("_retorno", "json");
        hashMap.put("nPagina", String.valueOf(pagina));
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Same parameters as getGoodPhoto, for the ItemMenu Quero list.
     */
    public void getQueroUsers(String codigo, int pagina, final Response.Listener<String> listener) {
        String url = createURL("/rest/info.ItemMenu/listarUsuariosQueMarcaramQuero");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("codigo", codigo);
        hashMap.put("_retorno", "json");
        hashMap.put("nPagina", String.valueOf(pagina));
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Same parameters as getGoodPhoto, for the ItemMenu JaProvei list.
     */
    public void getJaProveiUsers(String codigo, int pagina, final Response.Listener<String> listener) {
        String url = createURL("/rest/info.ItemMenu/listarUsuariosQueMarcaramJaProvei");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("codigo", codigo);
        hashMap.put("_retorno", "json");
        hashMap.put("nPagina", String.valueOf(pagina));
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Pages followers of the given login using nPagina.
     */
    public void getSeguidores(String login, int pagina, final Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/listarUsuariosQueMeSeguem");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("login", login);
        hashMap.put("_retorno", "json");
        hashMap.put("nPagina", String.valueOf(pagina));
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Paged form of getSeguindo: same endpoint and keys, plus nPagina.
     */
    public void getSeguindoPaginado(String login, int pagina, final Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/listarUsuariosEstouSeguindo");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("login", login);
        hashMap.put("_retorno", "json");
        hashMap.put("nPagina", String.valueOf(pagina));
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Sends no nPagina, which is the only difference from getSeguindoPaginado.
     */
    public void getSeguindo(String login, final Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/listarUsuariosEstouSeguindo");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("login", login);
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Posts the search text under nome to Usuario/procurar.
     */
    public void getPessoas(String nome, final Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/procurar");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("nome", nome);
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Sends only _retorno, so the request takes no search criteria.
     */
    public void getRestaurantsBooking(final Response.Listener<String> listener) {
        String url = createURL("/rest/Restaurante/procurar");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }


    /**
     * First step of the reservation calls. Each later step (getHour, getNumberPeople, getTable,
     * getEstabID, getBookingCode) resends the earlier choices, so the caller must keep the
     * restaurant code, date, time and party size between steps.
     */
    public void getDate(long codigo, final Response.Listener<String> listener) {
        String url = createURL("/rest/Restaurante/listarDiasDisponiveisParaReservasDatepickerBarraReservas");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("codigo", String.valueOf(codigo));
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * The restaurant goes under codigoRestaurante. The date string is sent as given, so it must
     * match whatever format getDate's reply used.
     */
    public void getHour(long codigo, String date, final Response.Listener<String> listener) {
        String url = createURL("/rest/reserva.ControleHorario/horasDisponiveisBarraReservas");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("codigoRestaurante", String.valueOf(codigo));
        hashMap.put("diaDesejado", date);
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Adds horaDesejada to the restaurant and date chosen in the earlier steps.
     */
    public void getNumberPeople(long codigo, String date, String time, final Response.Listener<String> listener) {
        String url = createURL("/rest/reserva.ControleHorario/listarNumerosPessoasDisponiveis");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("codigoRestaurante", String.valueOf(codigo));
        hashMap.put("diaDesejado", date);
        hashMap.put("horaDesejada", time);
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Adds numeroPessoas; the party size is passed as a String and is not converted.
     */
    public void getTable(long codigo, String date, String time, String numberPeople, final Response.Listener<String> listener) {
        String url = createURL("/rest/reserva.ControleHorario/mesasDisponiveisAgrupadas");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("codigoRestaurante", String.valueOf(codigo));
        hashMap.put("diaDesejado", date);
        hashMap.put("horaDesejada", time);
        hashMap.put("numeroPessoas", numberPeople);
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Sends the boolean as the text "true" or "false" through String.valueOf.
     */
    public void getTableImg(int id, boolean mesasVazias, final Response.Listener<String> listener) {
        String url = createURL("/rest/mapa.Mapa/gerarJpg");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("id", String.valueOf(id));
        hashMap.put("mesasVazias", String.valueOf(mesasVazias));
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Same choices as getTable, but the restaurant goes under restaurante_codigo instead of
     * codigoRestaurante.
     */
    public void getEstabID(long codigo, String diaDesejado, String horaDesejada, String numeroPessoas, final Response.Listener<String> listener) {
        String url = createURL("/rest/mapa.Mapa/listarMapasEMesasDisponiveisAgrupadas");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("restaurante_codigo", String.valueOf(codigo));
        hashMap.put("diaDesejado", diaDesejado);
        hashMap.put("horaDesejada", horaDesejada);
        hashMap.put("numeroPessoas", numeroPessoas);
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * The final booking uses data and hora as keys, not diaDesejado and horaDesejada as in the
     * earlier steps. mesasEscolhidas is forwarded as a single pre-built string.
     */
    public void getBookingCode(long codigoRestaurante, String data, String hora, String numeroPessoas, String mesasEscolhidas, final Response.Listener<String> listener) {
        String url = createURL("/rest/reserva.Reserva/registrarReservaOnline");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("codigoRestaurante", String.valueOf(codigoRestaurante));
        hashMap.put("data", data);
        hashMap.put("hora", hora);
        hashMap.put("numeroPessoas", numeroPessoas);
        hashMap.put("mesasEscolhidas", mesasEscolhidas);
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Lists the reservations of the given login.
     */
    public void getUserReservations(String login, final Response.Listener<String> listener) {
        String url = createURL("/rest/reserva.Reserva/listarPorCliente");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("login", login);
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Checks availability with the same data, hora and numeroPessoas keys as getBookingCode, but
     * without any tables.
     */
    public void getTableAvailable(long codigoRestaurante, String data, String hora, String numeroPessoas, final Response.Listener<String> listener) {
        String url = createURL("/rest/reserva.ControleHorario/verificarDisponibilidadeRSM");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("codigoRestaurante", String.valueOf(codigoRestaurante));
        hashMap.put("data", data);
        hashMap.put("hora", hora);
        hashMap.put("numeroPessoas", numeroPessoas);
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Registers a reservation without choosing tables. preReserva is always sent as the text
     * "true", and the restaurant goes under restaurante_codigo.
     */
    public void getNoTableCode(long restaurante_codigo, String data, String hora, String numeroPessoas, final Response.Listener<String> listener) {
        String url = createURL("/rest/reserva.Reserva/registrarUsuarioLogado");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("restaurante_codigo", String.valueOf(restaurante_codigo));
        hashMap.put("data", data);
        hashMap.put("hora", hora);
        hashMap.put("numeroPessoas", numeroPessoas);
        hashMap.put("preReserva", String.valueOf(true));
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Completes a reservation from its code with a contact number and the customer's restrictions.
     * resgateDonuts is always sent, with no value.
     */
    public void postReservationConfirm(String codigo, String numTelefoneContato, String restricoesCliente,
                                       Response.Listener<String> successListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("codigo", codigo);
        params.put("numTelefoneContato", numTelefoneContato);
        params.put("restricoesCliente", restricoesCliente);
        params.put("resgateDonuts", "");
        params.put("_retorno", "json");
        String url = createURL("/rest/reserva.Reserva/confirmarPreReserva");
        url = putJsessionid(url);
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, params, successListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Posts the restaurant code as codigo to listarCategoriasMenu.
     */
    public void getCategoriasForRestaurante(long codigoRestaurante, final Response.Listener<String> listener){
        String url = createURL("/rest/Restaurante/listarCategoriasMenu");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("codigo", String.valueOf(codigoRestaurante));
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Lists the menu categories with no filter.
     */
    public void getCategorias(final Response.Listener<String> listener){
        String url = createURL("/rest/info.CategoriaMenu/list");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Lists sponsored posts by codigoRestaurante.
     */
    public void getPostsLivresForRestaurante(long codigoRestaurante, final Response.Listener<String> listener){
        String url = createURL("/rest/post.PostPatrocinado/listarPorRestaurante");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("codigoRestaurante", String.valueOf(codigoRestaurante));
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * The argument is sent under codigoEmpresa, so it is read as a company code whatever the
     * parameter is called.
     */
    public void getPostsLivresPorEmpresa(long codigoRestaurante, final Response.Listener<String> listener){
        String url = createURL("/rest/post.PostPatrocinado/listarPorEmpresa");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("codigoEmpresa", String.valueOf(codigoRestaurante));
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Creates or updates a menu item depending on its code. item must not be null, because
     * getTitulo is called on it directly. titulo, establishment, category and ativo are always
     * sent; ativo becomes "true" or "false".
     */
    public void editMenuItem(MenuItemModel item, long codigoCategoria, int codigoEstabelecimento,
                             final Response.Listener<String> listener) {
        String url = createURL("/rest/info.ItemMenu/salvar");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("titulo", item.getTitulo());
        hashMap.put("codigoEstabelecimento", String.valueOf(codigoEstabelecimento));
        hashMap.put("categoria_codigo", String.valueOf(codigoCategoria));
        hashMap.put("ativo", String.valueOf(item.isAtivo()));
        // A null description leaves the key out instead of sending the text "null".
        if(item.getDescricao() != null){
            hashMap.put("descricao", item.getDescricao());
        }
        // Code 0 means a new item, so no codigo key is sent; a non-zero code targets the existing
        // item.
        if(item.getCodigo() != 0){
            hashMap.put("codigo", String.valueOf(item.getCodigo()));
        }
        // A null preco leaves the key out; when present it is sent as the String it already is.
        if(item.getPreco() != null){
            hashMap.put("preco", item.getPreco());
        }
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Posts with a null map, so the session suffix is what identifies the user.
     */
    public void getLoggedUser(final Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/findLoggedUser");
        url = putJsessionid(url);
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, null, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Always asks for calcularRei=true along with the full establishment data.
     */
    public void getEstabelecimentoDadosCompletos(long codigoEstabelecimento, final Response.Listener<String> listener) {
        String url = createURL("/rest/GuiaEstabelecimento/obterDadosCompletosEstabelecimento");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("codigoEstabelecimento", String.valueOf(codigoEstabelecimento));
        hashMap.put("calcularRei", "true");
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Pages the photos of one establishment with paginacao.
     */
    public void getListPhotosMenu(long codigoEstabelecimento, int pagina, final Response.Listener<String> listener) {
        String url = createURL("/rest/info.Foto/listarPorEstabelecimentoOrdenadoPorData");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("codigoEstabelecimento", String.valueOf(codigoEstabelecimento));
        hashMap.put("_retorno", "json");
        hashMap.put("paginacao", String.valueOf(pagina));
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Read-only check paired with addRemoveFavorite; both send the establishment code under
     * restauranteTempId.
     */
    public void isRecommended(long codigoEstabelecimento, final Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/jaEstaNosFavoritos");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("restauranteTempId", String.valueOf(codigoEstabelecimento));
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Carries no state flag, so every call sends the same request; to know the resulting state,
     * the caller can ask isRecommended.
     */
    public void addRemoveFavorite(long codigoEstabelecimento, final Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/adicionarOuRemoverDosFavoritos");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("restauranteTempId", String.valueOf(codigoEstabelecimento));
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Read-only check paired with addRemoveFollow, using the same restauranteTempId key.
     */
    public void isFollowed(long codigoEstabelecimento, final Response.Listener<String> listener){
        String url = createURL("/rest/cliente.Usuario/jaEstaSeguindo");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("restauranteTempId", String.valueOf(codigoEstabelecimento));
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Toggle endpoint with no state flag; isFollowed gives the current state.
     */
    public void addRemoveFollow(long codigoEstabelecimento, final Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/adicionarOuRemoverRestauranteSeguindo");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("restauranteTempId", String.valueOf(codigoEstabelecimento));
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Sends no post code, only _retorno, so it asks for the whole saved list and cannot target one
     * post.
     */
    public void isSaved(final Response.Listener<String> listener) {
        String url = createURL("/rest/post.PostPatrocinadoUsuario/listarSalvas");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Sends the post code under postPatrocinado_codigo, with no current-state flag.
     */
    public void addRemoveSaved(long codigoPost, final Response.Listener<String> listener) {
        String url = createURL("/rest/post.PostPatrocinadoUsuario/marcarDesmarcarSalva");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("postPatrocinado_codigo", String.valueOf(codigoPost));
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Same endpoint as fetchRankingAndFollowers but without versao.
     */
    public void getUserInfo(String login, final Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/consultarPublico");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("login", login);
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Lists tips for one establishment by codigoEstabelecimento.
     */
    public void getEstablishmentTips(long codigoEstabelecimento, final Response.Listener<String> listener){
        String url = createURL("/rest/info.RecomendacaoRestaurante/listarPorRestaurante");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("codigoEstabelecimento", String.valueOf(codigoEstabelecimento));
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Removes a sponsored post by its code.
     */
    public void removerPostLivre(long codigo, Response.Listener<String> successListener){
        Map<String, String> params = new HashMap<String, String>();
        params.put("codigo", String.valueOf(codigo));

        String url = createURL("/rest/post.PostPatrocinado/remover");
        url = putJsessionid(url);
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, params, successListener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * The four bounds arrive as Strings and are sent unchanged, so number formatting is up to the
     * caller. The parameter order is latitudeMin, longitudeMin, latitudeMax, longitudeMax, which
     * differs from the order the keys are put in.
     */
    public void getEstabelecimentosEmCoordenadas(String latitudeMin, String longitudeMin,
                                                 String latitudeMax, String longitudeMax, final Response.Listener<String> listener) {
        String url = createURL("/rest/reserva.SistemaManutencao/listarEstabelecimentosDentroDasCoordenadas");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("longitudeMin", longitudeMin);
        hashMap.put("latitudeMin", latitudeMin);
        hashMap.put("longitudeMax", longitudeMax);
        hashMap.put("latitudeMax", latitudeMax);
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Sends only the stored image's URL string; the image itself is not sent here.
     */
    public void cadastrarAvatar(String urlAmazon, Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/cadastrarAvatar");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("urlAmazon", urlAmazon);
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Joins the ids into one comma-terminated string. For example, ["10","20"] becomes "10,20,",
     * and an empty list sends ids as an empty string. A null list throws a NullPointerException in
     * the loop.
     */
    public void getUsersbyFacebookId(ArrayList<String> ids, Response.Listener<String> listener) {
        String url = createURL("/rest/cliente.Usuario/listarUsuariosPorFacebook");
        url = putJsessionid(url);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        String idsString = "";
        // Repeated String concatenation copies the string each time, so its cost grows with the
        // square of the number of ids.
        for (String id : ids) {
            idsString += id + ",";
        }
        hashMap.put("ids", idsString);
        hashMap.put("_retorno", "json");
        Request<String> request = new FoodstarWSRequest(Request.Method.POST, context, url, hashMap, listener);
        WebServiceSingleton.getInstance(context).addToRequestQueue(request);
        Log.d("REQUEST:", request.toString());
    }

    /**
     * Prepends the environment base to a path starting with "/". A base ending in "/" would give a
     * doubled slash, and the path is not encoded.
     */
    private String createURL(String api) {
        return Utils.getEnvironment(context) + api;
    }

    /**
     * Appends the stored session id as a ;jsessionid= path parameter. For example, stored id abc
     * turns ".../info.Cidade/listar" into ".../info.Cidade/listar;jsessionid=abc". Every caller
     * passes a URL without a query string, so the suffix always ends the path. The GET methods
     * that build query strings never call it.
     */
    private String putJsessionid(String url) {
        // Mode 0 is Context.MODE_PRIVATE. The file and key names must match the ones used wherever
        // the session id is stored, or no suffix is ever added.
        SharedPreferences settings = context.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", 0);
        String jsessionid = settings.getString("kFSSharedPreferences_JSessionId", "");
        // A missing key returns the default "", and then the URL is returned unchanged.
        if (!jsessionid.equals("")) {
            url = url + ";jsessionid=" + jsessionid;
        }
        return url;
    }

}
