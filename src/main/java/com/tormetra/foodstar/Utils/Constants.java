/*
 * Holds fixed strings and integers that the rest of the app reads. These are three server base
 * URLs, REST endpoint paths meant to follow one of those URLs, query parameter fragments, numeric
 * phase and upload codes, broadcast action names, key names, web page addresses, notification type
 * tokens and an identity pool ID whose part before the colon names an AWS region. The dev and
 * validation bases use http and production uses https. Every member is a static final primitive or
 * string literal, so the compiler inlines each value into the classes that read it, and changing
 * one requires recompiling those classes.
 */
package com.tormetra.foodstar.Utils;

/**
 * The class has the implicit public constructor, so it can be instantiated, but every member is
 * static and no instance is ever needed to read them.
 */
public class Constants {
    // ====== DEV ======
    public static final String kServiceDevURL = "http://dev-api.example";
    // ====== PRODUCAO ======
    public static final String kServiceProdURL = "https://www.site.example";
    // ====== VALIDACAO ======
    public static final String kServiceValURL = "http://val-api.example";

    // Endpoints
    public static final String kServiceuploadDePost                        = "/rest/info.Foto/upload";
    public static final String kServiceuploadDePostLivre                   = "/rest/post.PostPatrocinado/upload";
    public static final String kServicePostagemFoto                        = "/rest/info.Foto/consultar";
    /**
     * Most paths follow /rest/ with a dotted resource name such as info.Foto and then an operation
     * name. Some resources, like GuiaEstabelecimento, Imagem and Restaurante, have no dotted
     * prefix, so code must use these strings whole instead of building them from a pattern.
     */
    public static final String kServiceListarPostados                      = "/rest/info.Foto/listarPorUsuario";
    public static final String kServiceRemoverPostagem                     = "/rest/info.Foto/removerFotoDoUsuario";
    /**
     * Login, profile, follow and favorite operations share the cliente.Usuario resource, while
     * kServiceLogin further down is the only path in this class outside the /rest prefix.
     */
    public static final String kServiceLoginCheck                          = "/rest/cliente.Usuario/existeLogin";
    public static final String kServicegetLoggedUser                       = "/rest/cliente.Usuario/findLoggedUser";
    public static final String kServiceGetClientUser                       = "/rest/cliente.Usuario/procurar";
    public static final String kServiceFotoItemMenu                        = "/rest/info.Foto/listarPorItemMenu";
    public static final String kServiceFotoItemMenuAdm                     = "/rest/info.Foto/listarPorItemMenuUsuario";
    /**
     * This path differs from kServiceGetRestaurantesPorTipo only by that constant's SemTrending
     * suffix, so the two name distinct server operations.
     */
    public static final String kServiceSearch                              = "/rest/GuiaEstabelecimento/procurarEstabelecimentosComGuiasSimplificado";
    public static final String kServiceSalvarCurtida                       = "/rest/info.Like/salvar";
    public static final String kServiceRemoverCurtida                      = "/rest/info.Like/remover";
    /**
     * This path is the same as kServiceGetMenuPorRestaurante on the next line, but they are
     * separate constants, so editing one leaves the other unchanged.
     */
    public static final String kServiceItemMenu                            = "/rest/info.ItemMenu/listarPorRestaurante";
    public static final String kServiceGetMenuPorRestaurante               = "/rest/info.ItemMenu/listarPorRestaurante";
    public static final String kServiceGetCategorias                       = "/rest/info.CategoriaMenu/list";
    public static final String kServiceAddRemoveFollow                     = "/rest/cliente.Usuario/adicionarOuRemoverRestauranteSeguindo";
    public static final String kServiceAddRemoveFavorite                   = "/rest/cliente.Usuario/adicionarOuRemoverDosFavoritos";
    public static final String kServiceAddRemoveSaved                      = "/rest/post.PostPatrocinadoUsuario/marcarDesmarcarSalva";
    public static final String kServiceIsSaved                             = "/rest/post.PostPatrocinadoUsuario/listarSalvas";
    public static final String kServiceIsFollowed                          = "/rest/cliente.Usuario/jaEstaSeguindo";
    public static final String kServiceIsRecommended                       = "/rest/cliente.Usuario/jaEstaNosFavoritos";
    public static final String kServiceFollow                              = "/rest/cliente.Usuario/adicionarOuRemoverUsuarioSeguindo";
    public static final String kServiceGoodPhoto                           = "/rest/info.Foto/listarUsuariosQueDeramLike";
    public static final String kServiceListarRecomendacoes                 = "/rest/cliente.Usuario/listarEstabelecimentosSeguindo";
    public static final String kServiceGetSeguindo                         = "/rest/cliente.Usuario/listarUsuariosEstouSeguindo";
    public static final String kServiceGetSeguidores                       = "/rest/cliente.Usuario/listarUsuariosQueMeSeguem";
    public static final String kServiceCadastrarAvatar                     = "/rest/cliente.Usuario/cadastrarAvatar";
    /**
     * This path is the same as kServiceFetchRankingAndFollowers on the next line, and since the
     * two are separate constants, changing either one alone makes them diverge.
     */
    public static final String kServiceGetUser                             = "/rest/cliente.Usuario/consultarPublico";
    public static final String kServiceFetchRankingAndFollowers            = "/rest/cliente.Usuario/consultarPublico";
    public static final String kServicePostagemItemMenu                    = "/rest/info.ItemMenu/consultar";
    public static final String kServiceOQueComer                           = "/rest/info.TipoItemMenu/listarComFotos";
    public static final String kServiceOQueComerBanner                     = "/rest/info.Cidade/consultarBanner";
    public static final String kServiceOndeComer                           = "/rest/GuiaEstabelecimento/listarEstabelecimentosAtivosComFotosSimplificado";
    public static final String kServiceEditarPerfil                        = "/rest/cliente.Usuario/editar";
    public static final String kServiceGetListPhotos                       = "/rest/info.Foto/listarPorEstabelecimentoOrdenadoPorData";
    public static final String kServiceGetTips                             = "/rest/info.RecomendacaoRestaurante/listarPorRestaurante";
    public static final String kServiceGetEstabelecimento                  = "/rest/GuiaEstabelecimento/obterDadosCompletosEstabelecimento";
    public static final String kServiceGetImageUrl                         = "/rest/Imagem/consultar";
    public static final String kServiceRegistrarUsuario                    = "/rest/cliente.Usuario/registrarUsuarioMobile ";
    /**
     * These five booking paths span two resources: reserva.ControleHorario for the first three and
     * mapa.Mapa for the last two.
     */
    public static final String kServiceGetBookingNumberPeople              = "/rest/reserva.ControleHorario/listarNumerosPessoasDisponiveis";
    public static final String kServiceGetBookingTime                      = "/rest/reserva.ControleHorario/horasDisponiveisBarraReservas";
    public static final String kServiceGetBookingTable                     = "/rest/reserva.ControleHorario/mesasDisponiveisAgrupadas";
    public static final String kServiceGetBookingRestID                    = "/rest/mapa.Mapa/listarMapasEMesasDisponiveisAgrupadas";
    public static final String kServiceGetBookingTableImage                = "/rest/mapa.Mapa/gerarJpg";
    public static final String kServiceMinhasReservas                      = "/rest/notificacao.mobile.NotificacaoMobile/listarNotificacoesLembreteReserva";
    public static final String kServiceMeuPerfil                           = "/rest/cliente.Usuario/me";
    public static final String kServiceReinados                            = "/rest/info.ContagemFotos/encontraEstabelecimentosDosQuaisUsuarioEhRei";
    /**
     * These two tab listings and the counter below share the notificacao.mobile.NotificacaoMobile
     * resource, whose name itself contains dots, so the resource part cannot be found by splitting
     * on the first dot.
     */
    public static final String kServiceNotificacoesVoce                    = "/rest/notificacao.mobile.NotificacaoMobile/listarNotificacoesAbaVoceSimplificado";
    public static final String kServiceNotificacoesSeguindo                = "/rest/notificacao.mobile.NotificacaoMobile/listarNotificacoesAbaSeguindoSimplificado";
    public static final String kServiceContarNotificacoesVoce              = "/rest/notificacao.mobile.NotificacaoMobile/contarNotificacoesAbaVoce";
    /**
     * These three post.PostPatrocinado paths list by restaurant, remove and list by company, while
     * the upload for the same resource is kServiceuploadDePostLivre near the top.
     */
    public static final String kServiceGetPostsLivresForRestaurant         = "/rest/post.PostPatrocinado/listarPorRestaurante";
    public static final String kServiceDeletePostLivre                     = "/rest/post.PostPatrocinado/remover";
    public static final String kServiceGetPostsLivresPorEmpresa            = "/rest/post.PostPatrocinado/listarPorEmpresa";
    public static final String kServiceGetCategoriasForRestaurant          = "/rest/Restaurante/listarCategoriasMenu";
    public static final String kServiceGetRestaurantesPorTipo              = "/rest/GuiaEstabelecimento/procurarEstabelecimentosComGuiasSimplificadoSemTrending";
    public static final String kServiceGetCidades                          = "/rest/info.Cidade/listar";
    public static final String kServiceListarRanking                       = "/rest/cliente.Usuario/calculaRankingPostsComQuantosPontosFaltam";
    public static final String kServiceEditarUsername                      = "/rest/cliente.Usuario/trocarLogin";
    public static final String kServiceEditarUsernameFacebook              = "/rest/cliente.Usuario/trocarLoginSemSenha";
    public static final String kServiceNewPassword                         = "/rest/cliente.Usuario/esqueciMinhaSenha";
    public static final String kServiceFeed                                = "/rest/cliente.Usuario/listarFeed2";
    public static final String kServiceGetFavoritos                        = "/rest/info.ItemMenu/listarUsuariosQueMarcaramFavorito";
    public static final String kServiceGetQuero                            = "/rest/info.ItemMenu/listarUsuariosQueMarcaramQuero";
    public static final String kServiceGetJaProvei                         = "/rest/info.ItemMenu/listarUsuariosQueMarcaramJaProvei";
    /**
     * The enable and disable paths come in three pairs under info.EstadoItemMenu, each pair
     * differing only in its habilitar or desabilitar prefix, and three listing paths on the same
     * resource follow them.
     */
    public static final String kServiceHabilitarQuero                      = "/rest/info.EstadoItemMenu/habilitarQuero";
    public static final String kServiceDesabilitarQuero                    = "/rest/info.EstadoItemMenu/desabilitarQuero";
    public static final String kServiceHabilitarFavorito                   = "/rest/info.EstadoItemMenu/habilitarFavorito";
    public static final String kServiceDesabilitarFavorito                 = "/rest/info.EstadoItemMenu/desabilitarFavorito";
    public static final String kServiceHabilitarJaProvei                   = "/rest/info.EstadoItemMenu/habilitarJaProvei";
    public static final String kServiceDesabilitarJaProvei                 = "/rest/info.EstadoItemMenu/desabilitarJaProvei";
    public static final String kServiceListarQuero                         = "/rest/info.EstadoItemMenu/listarQueridos";
    public static final String kServiceListarFavoritos                     = "/rest/info.EstadoItemMenu/listarFavoritos";
    public static final String kServiceListarJaProvei                      = "/rest/info.EstadoItemMenu/listarJaProvados";
    public static final String kServiceGetRestaurantBooking                = "/rest/Restaurante/procurar ";
    public static final String kServiceGetTableAvailable                   = "/rest/reserva.ControleHorario/verificarDisponibilidadeRSM";
    public static final String kServiceGetBookingDate                      = "/rest/Restaurante/listarDiasDisponiveisParaReservasDatepickerBarraReservas";
    /**
     * These three reserva.Reserva paths share a resource with kServiceUserReservation, while
     * kServiceGetBookingDate just above sits under Restaurante instead.
     */
    public static final String kServiceGetBookingCode                      = "/rest/reserva.Reserva/registrarReservaOnline";
    public static final String kServiceGetNoTableCode                      = "/rest/reserva.Reserva/registrarUsuarioLogado";
    public static final String kServicePostReservation                     = "/rest/reserva.Reserva/confirmarPreReserva";
    public static final String kServiceUserReservation                     = "/rest/reserva.Reserva/listarPorCliente";
    public static final String kServiceFacebookCheck                       = "/rest/cliente.Usuario/contemFacebook";
    public static final String kServiceEditMenuitem                        = "/rest/info.ItemMenu/salvar";
    public static final String kServicelistarPorRestauranteIncluindoInativos = "/rest/info.ItemMenu/listarPorRestauranteIncluindoInativos";
    /**
     * This path sits under reserva.SistemaManutencao, not beside the GuiaEstabelecimento paths, so
     * searching by resource name alone will not find it among the establishment lookups.
     */
    public static final String kServiceGetEstabelecimentosEmCoordenadas    = "/rest/reserva.SistemaManutencao/listarEstabelecimentosDentroDasCoordenadas";
    public static final String kServiceListarUsuariosPorFacebook           = "/rest/cliente.Usuario/listarUsuariosPorFacebook";
    public static final String kServiceBadges                              = "/rest/cliente.Usuario/listarBadges";

    /**
     * This is the only path not under /rest, but like the others it begins with a slash and so
     * appends to a base URL in the same way.
     */
    public static final String kServiceLogin             = "/login";

    // Query parameters
    public static final String kServiceRetornoJson       = "_retorno=json";
    public static final String kServiceTipoEstabelecimento = "tipoEstabelecimento=TODOS";
    public static final String kServiceTipoBar           = "tipoEstabelecimento=BAR";
    public static final String kServiceTipoComidinha     = "tipoEstabelecimento=COMIDINHA";
    public static final String kServiceTipoRestaurante   = "tipoEstabelecimento=RESTAURANTE";
    /**
     * Unlike the pairs above, kServiceCodigo and kServiceTextoProcura are bare parameter names
     * without an equals sign, so the caller adds = and a value, for example textoProcura=pizza.
     */
    public static final String kServiceCodigo            = "codigo";
    public static final String kServiceTextoProcura      = "textoProcura";

    // Service Types
    public static final int PHASE_CITY              = 0;
    /**
     * The phase codes run consecutively from 0 for city to 4 for item, so phases can be ordered or
     * stepped with integer arithmetic. Keeping them consecutive means renumbering every later
     * phase when one is inserted.
     */
    public static final int PHASE_ESTABLISHMENT_TYPE = 1;
    public static final int PHASE_ESTABLISHMENT     = 2;
    public static final int PHASE_CATEGORY          = 3;
    public static final int PHASE_ITEM              = 4;

    /**
     * UPLOAD_POST shares the value 1 with PHASE_ESTABLISHMENT_TYPE, so the two sets of codes
     * cannot be told apart if mixed in one switch or comparison.
     */
    public static final int UPLOAD_POST = 1;

    //BROADCAST STRINGS
    public static final String BROADCAST_ERROREDIT = "BROADCAST_ERROREDIT";
    /**
     * Most broadcast constants hold a string identical to their field name. Any comparison is on
     * the string value, not the field name, so senders and listeners should both reference the
     * same constant.
     */
    public static final String BROADCAST_EDITPROFILE = "BROADCAST_EDITPROFILE";
    public static final String BROADCAST_ERRORLOGINFACEBOOK = "BROADCAST_ERRORLOGINFACEBOOK";
    public static final String BROADCAST_FACEBOOKCADASTRO = "BROADCAST_FACEBOOKCADASTRO";
    public static final String BROADCAST_LOGINACTIONFACEBOOK = "BROADCAST_LOGINACTIONFACEBOOK";
    public static final String BROADCAST_ERRORLOGIN = "BROADCAST_ERRORLOGIN";
    public static final String BROADCAST_ERROREENVIARSENHA = "BROADCAST_ERROREENVIARSENHA";
    public static final String BROADCAST_REENVIARSENHA = "BROADCAST_REENVIARSENHA";
    public static final String BROADCAST_LOGINACTION = "BROADCAST_LOGINACTION";
    public static final String BROADCAST_EXISTELOGIN = "BROADCAST_EXISTELOGIN";
    public static final String BROADCAST_NAOEXISTELOGIN = "BROADCAST_NAOEXISTELOGIN";
    public static final String BROADCAST_ERRORSIGNUP = "BROADCAST_ERRORSIGNUP";
    public static final String BROADCAST_EDITUSERNAME = "BROADCAST_EDITUSERNAME";
    public static final String BROADCAST_EDITUSERNAMEFACEBOOK = "BROADCAST_EDITUSERNAMEFACEBOOK";
    public static final String BROADCAST_POSTNEW = "BROADCAST_POSTNEW";
    public static final String BROADCAST_MYPROFILE = "BROADCAST_MYPROFILE";
    public static final String BROADCAST_PROFILETABGRID = "BROADCAST_PROFILETABGRID";
    public static final String BROADCAST_MY_NOTIFICATIONS = "BROADCAST_MY_NOTIFICATIONS";
    /**
     * The value ends in _OTHERS rather than _FOLLOWING, so a literal written from the field name
     * would not equal this constant.
     */
    public static final String BROADCAST_NOTIFICATIONS_FOLLOWING = "BROADCAST_NOTIFICATIONS_OTHERS";
    public static final String BROADCAST_NEW_NOTIFICATIONS = "BROADCAST_NEW_NOTIFICATIONS";
    public static final String BROADCAST_POSTGRIDNEW = "BROADCAST_POSTGRIDNEW";

    public static final String BROADCAST_FEEDLIST = "BROADCAST_FEEDLIST";
    public static final String BROADCAST_PROFILEFRAGMENT = "BROADCAST_PROFILEFRAGMENT";
    public static final String BROADCAST_PROFILE = "BROADCAST_PROFILE";
    public static final String BROADCAST_FOODSTARPICKS = "BROADCAST_FOODSTARPICKS";
    public static final String BROADCAST_BADGES = "BROADCAST_BADGES";
    public static final String BROADCAST_POSTNOTIFICATIONACTION = "BROADCAST_POSTNOTIFICATIONACTION";
    public static final String BROADCAST_HOME_DOUBLE_TAP_ACTION = "BROADCAST_HOME_DOUBLE_TAP_ACTION";

    /**
     * Follow success and failure each get their own action, while BROADCAST_FAILEDREQUEST names no
     * endpoint, so its action string alone does not identify which request failed.
     */
    public static final String BROADCAST_FAILFOLLOW = "BROADCAST_FAILFOLLOW";
    public static final String BROADCAST_SUCCESSFOLLOW = "BROADCAST_SUCCESSFOLLOW";
    public static final String BROADCAST_FAILEDREQUEST = "BROADCAST_FAILEDREQUEST";

    public static final String BROADCAST_RESTAURANT_WITH_TYPE = "BROADCAST_RESTAURANT_WITH_TYPE";
    public static final String BROADCAST_KINGUSER = "BROADCAST_KINGUSER";
    public static final String BROADCAST_RANKING = "BROADCAST_RANKING";
    public static final String BROADCAST_RELOGIN_DONE = "BROADCAST_RELOGIN_DONE";
    /**
     * The value is BROADCAST_SETFAVORITO, not the field name, so code matching on a literal string
     * must use that spelling.
     */
    public static final String BROADCAST_FEEDACTION = "BROADCAST_SETFAVORITO";
    public static final String BROADCAST_POSTACTION = "BROADCAST_POSTACTION";
    public static final String BROADCAST_POSTPHOTO = "BROADCAST_POSTPHOTO";
    public static final String BROADCAST_ISFOLLOWED = "BROADCAST_ISFOLLOWED";
    public static final String BROADCAST_FOLLOWACTION = "BROADCAST_FOLLOWACTION";
    public static final String BROADCAST_KINGDOM = "BROADCAST_KINGDOM";
    public static final String BROADCAST_GOODPHOTO = "BROADCAST_GOODPHOTO";
    public static final String BROADCAST_FOLLOWING = "BROADCAST_FOLLOWING";
    public static final String BROADCAST_BOOKINGCODE = "BROADCAST_BOOKINGCODE";
    public static final String BROADCAST_BOOKINGCONFIRM = "BROADCAST_BOOKINGCONFIRM";
    public static final String BROADCAST_RESTIDBOOKING = "BROADCAST_RESTIDBOOKING";
    public static final String BROADCAST_NUMBERPEOPLEBOOKING = "BROADCAST_NUMBERPEOPLEBOOKING";
    public static final String BROADCAST_DATEBOOKING = "BROADCAST_DATEBOOKING";
    public static final String BROADCAST_TIMEBOOKING = "BROADCAST_TIMEBOOKING";
    public static final String BROADCAST_TABLEBOOKING = "BROADCAST_TABLEBOOKING";
    public static final String BROADCAST_TABLEIMGBOOKING = "BROADCAST_TABLEIMGBOOKING";
    /**
     * The saved, recommended and follow actions here and at BROADCAST_ISFOLLOWED mirror the names
     * of the kServiceIs and kServiceAddRemove endpoint paths, one state check and one toggle for
     * each.
     */
    public static final String BROADCAST_ISSAVED = "BROADCAST_ISSAVED";
    public static final String BROADCAST_ADDREMOVESAVED = "BROADCAST_ADDREMOVESAVED";
    public static final String BROADCAST_ISRECOMMENDED = "BROADCAST_ISRECOMMENDED";
    public static final String BROADCAST_ADDREMOVEFAVORITE = "BROADCAST_ADDREMOVEFAVORITE";
    public static final String BROADCAST_ADDREMOVEFOLLOW = "BROADCAST_ADDREMOVEFOLLOW";
    public static final String BROADCAST_OCASIAO = "BROADCAST_OCASIAO";
    public static final String BROADCAST_PESSOAS = "BROADCAST_PESSOAS";
    public static final String BROADCAST_BAIRRO = "BROADCAST_BAIRRO";
    public static final String BROADCAST_TIPODECOZINHA = "BROADCAST_TIPODECOZINHA";
    public static final String BROADCAST_RESTAURANTBOOKING = "BROADCAST_RESTAURANTBOOKING";
    public static final String BROADCAST_DISHES = "BROADCAST_DISHES";
    public static final String BROADCAST_DISHES_PER_ESTABLISHMENT = "BROADCAST_DISHES_PER_ESTABLISHMENT";
    public static final String BROADCAST_ESTABLISHMENT = "BROADCAST_ESTABLISHMENT";
    public static final String BROADCAST_GETLISTPHOTOS = "BROADCAST_GETLISTPHOTOS";
    public static final String BROADCAST_GETIPS = "BROADCAST_GETIPS";
    public static final String BROADCAST_CHECKTABLE = "BROADCAST_CHECKTABLE";
    public static final String BROADCAST_PROFILEJAPROVEI = "BROADCAST_PROFILEJAPROVEI";
    public static final String BROADCAST_PROFILEQUERO = "BROADCAST_PROFILEQUERO";
    public static final String BROADCAST_PROFILEFAVORITOS = "BROADCAST_PROFILEFAVORITOS";
    public static final String BROADCAST_GETNOTABLECODE = "BROADCAST_GETNOTABLECODE";
    public static final String BROADCAST_GETUSERRESERVATIONS = "BROADCAST_GETUSERRESERVATIONS";
    public static final String BROADCAST_DISHACTION = "BROADCAST_DISHACTION";
    public static final String BROADCAST_REMOVEPOSTLIVRE =  "BROADCAST_REMOVEPOSTLIVRE";
    public static final String BROADCAST_GET_POSTS_LIVRES_DONE = "BROADCAST_GET_POSTS_LIVRES_DONE";
    public static final String BROADCAST_PROFILETAB_RECOMMENDED = "BROADCAST_PROFILETAB_RECOMMENDED";
    public static final String BROADCAST_WHAT_TO_EAT = "BROADCAST_WHAT_TO_EAT";
    public static final String BROADCAST_WTE_RESTAURANTS_DONE = "BROADCAST_WTE_RESTAURANTS_DONE";
    public static final String BROADCAST_WTE_SNACKS = "BROADCAST_WTE_SNACKS";
    public static final String BROADCAST_WTE_BARS = "BROADCAST_WTE_BARS";
    public static final String BROADCAST_GET_CATEGORIAS_DONE = "BROADCAST_GET_CATEGORIAS_DONE";
    public static final String BROADCAST_EDIT_ITEM = "BROADCAST_EDIT_ITEM";
    public static final String BROADCAST_SET_ITEM_MENU_ERROR = "BROADCAST_SET_ITEM_MENU_DONE";
    public static final String BROADCAST_SET_ITEM_MENU_DONE = "BROADCAST_SET_ITEM_MENU_DONE";
    public static final String BROADCAST_RESTAURANT_MENU = "BROADCAST_RESTAURANT_MENU";
    public static final String BROADCAST_ESTABLISHMENT_MAP_DONE = "BROADCAST_ESTABLISHMENT_MAP_DONE";
    public static final String BROADCAST_GET_CIDADES_DONE = "BROADCAST_GET_CIDADES_DONE";

    /**
     * From here down, the avatar and Facebook lookup results come as DONE and FAIL pairs. The two
     * upload actions and the logged-user action have only a DONE form.
     */
    public static final String BROADCAST_UPLOAD_S3_DONE = "BROADCAST_UPLOAD_S3_DONE";
    public static final String BROADCAST_UPLOAD_SERVER_DONE = "BROADCAST_UPLOAD_SERVER_DONE";
    public static final String BROADCAST_CADASTRAR_AVATAR_DONE = "BROADCAST_CADASTRAR_AVATAR_DONE";
    public static final String BROADCAST_CADASTRAR_AVATAR_FAIL = "BROADCAST_CADASTRAR_AVATAR_FAIL";
    public static final String BROADCAST_GET_USUARIO_LOGADO_DONE = "BROADCAST_GET_USUARIO_LOGADO_DONE";
    public static final String BROADCAST_GETUSERSBYFACEBOOKIDDONE = "BROADCAST_GETUSERSBYFACEBOOKIDDONE";
    public static final String BROADCAST_GETUSERSBYFACEBOOKIDFAIL = "BROADCAST_GETUSERSBYFACEBOOKIDFAIL";

    //adapters broadcast
    public static final String ITEM_BROADCAST_TYPE = "ITEM_BROADCAST_TYPE";
    /**
     * These two are key names rather than actions, and each value equals its field name, so a
     * value stored under one is found only when read back with the same constant.
     */
    public static final String ITEM_BROADCAST_POSITION = "ITEM_BROADCAST_POSITION";

    //intent keys
    public static final String kINTENT_WEBVIEW_URL = "kINTENT_WEBVIEW_URL";
    /**
     * These key names equal their field names and pair a URL with a title. The three kWebView
     * constants below are complete https addresses of the kind a URL value holds.
     */
    public static final String kINTENT_WEBVIEW_TITLE = "kINTENT_WEBVIEW_TITLE";

    //shared preferences
    public static final String kFSSharedPreferences_MY_PREFS_NAME = "kFSSharedPreferences_MY_PREFS_NAME";
    /**
     * Each preference key from here down equals its field name, so changing a value here leaves
     * anything saved under the old key unread.
     */
    public static final String kFSSharedPreferences_Server = "kFSSharedPreferences_Server";
    public static final String kFSSharedPreferences_Username = "kFSSharedPreferences_Username";
    public static final String kFSSharedPreferences_Password = "kFSSharedPreferences_Password";
    public static final String kFSSharedPreferences_JSessionId = "kFSSharedPreferences_JSessionId";
    public static final String kFSSharedPreferences_SavePhotos = "kFSSharedPreferences_SavePhotos";
    public static final String kFSSharedPreferences_FacebookKey = "kFSSharedPreferences_FacebookKey";
    public static final String kFSSharedPreferences_Cidade = "kFSSharedPreferences_Cidade";
    public static final String kFSSharedPreferences_Papel = "kFSSharedPreferences_Papel";
    public static final String kFSSharedPreferences_LastVisualizationDate = "kFSSharedPreferences_LastVisualizationDate";


    //web view URLS
    public static final String kWebViewPrivacyURL = "https://www.site.example/politica-de-privacidade?mobile=true";
    /**
     * These web page addresses always use the production host regardless of which base URL is
     * chosen, and each one carries mobile=true as its only query parameter.
     */
    public static final String kWebViewTermsURL = "https://www.site.example/termos-de-uso?mobile=true";
    public static final String kWebViewPointsURL = "https://www.site.example/esquema-de-pontos?mobile=true";

    //notification types
    public static final String kNotificationTypePost = "POST";
    /**
     * Notification type tokens are uppercase words joined by underscores, and String.equals is
     * case-sensitive, so POST and post do not match.
     */
    public static final String kNotificationTypeFollow = "FOLLOW";
    public static final String kNotificationTypeLike = "LIKE";
    public static final String kNotificationTypeGanhouReinado = "GANHOU_REINADO";
    public static final String kNotificationTypePerdeuReinado = "PERDEU_REINADO";
    public static final String kNotificationTypeReservaFeita = "RESERVA_FEITA";
    /**
     * The value is RESERVA_LEMBRETE_UM_DIA, which is longer than the field name, so comparisons
     * should use this constant rather than a literal built from the name.
     */
    public static final String kNotificationTypeReservaLembrete = "RESERVA_LEMBRETE_UM_DIA";
    /**
     * All eight notification type values are distinct, so a switch over them has no overlapping
     * cases.
     */
    public static final String kNotificationTypeReservaCancelada = "RESERVA_CANCELADA";

    //aws
    public static final String COGNITO_POOL_ID = "us-east-1:YOUR_COGNITO_POOL_ID";
}
