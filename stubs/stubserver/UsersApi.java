// Stand-in for the app's backend: log-in and sessions, accounts, follows, profiles, ranking, kingdoms,
// badges and notifications (ENDPOINTS.md areas A, E, G and H1).
package stubserver;

import static stubserver.StubServer.a;
import static stubserver.StubServer.erro;
import static stubserver.StubServer.o;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.okMsg;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class UsersApi {

    private UsersApi() {
    }

    static void register(StubServer srv, Store s, Views v) {
        srv.on("/login", true, r -> login(s, r));

        srv.on("/rest/cliente.Usuario/me", false, r -> ok(new JSONArray().put(v.userFull(r.user, r.user))));

        srv.on("/rest/cliente.Usuario/findLoggedUser", false, r -> {
            // EditMenuActivity compares papel.nome with the PERFIL constant ("admin"), so here the role goes out as PERFIL.
            JSONObject me = v.userFull(r.user, r.user);
            StubServer.put(me, "papel", o("nome", r.user.perfil));
            return ok(new JSONArray().put(me));
        });

        srv.on("/rest/cliente.Usuario/contemFacebook", true, r -> ok(s.userByFacebook(r.p("facebookId")) != null));

        srv.on("/rest/cliente.Usuario/existeLogin", true, r -> s.userByLogin(r.p("login")) != null
                ? o("tipo", "OK", "item", true, "mensagem", "Username já existe")
                : o("tipo", "OK", "item", false, "mensagem", org.json.JSONObject.NULL));

        srv.on("/rest/cliente.Usuario/esqueciMinhaSenha", true, r -> {
            Store.User u = s.userByEmail(r.p("email"));
            return u == null ? erro("E-mail não cadastrado.")
                    : okMsg("Enviamos para " + u.email + " as instruções para criar uma nova senha.");
        });

        srv.on("/rest/cliente.Usuario/registrarUsuarioMobile", true, r -> {
            String login = r.p("login").trim(), email = r.p("email").trim();
            String falta = login.isEmpty() ? "Informe o login." : r.p("nome").trim().isEmpty() ? "Informe o nome."
                    : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "E-mail inválido."
                    : r.has("confirmarEmail") && !email.equalsIgnoreCase(r.p("confirmarEmail").trim()) ? "Os e-mails não conferem."
                    : r.p("senha").isEmpty() ? "Informe a senha."
                    : !r.p("senha").equals(r.p("confirmarSenha")) ? "As senhas não conferem."
                    : s.userByLogin(login) != null ? "Login já cadastrado."
                    : s.userByEmail(email) != null ? "E-mail já cadastrado." : null;
            if (falta != null) {
                return erro(falta);
            }
            Store.User u = newUser(s, login);
            u.email = email;
            u.senha = r.p("senha");
            u.nome = r.p("nome").trim();
            u.sobrenome = r.p("sobrenome").trim();
            return ok(new JSONArray().put(v.userFull(u, u)));
        });

        srv.on("/rest/cliente.Usuario/procurar", false, r -> {
            String text = Store.norm(r.p("nome"));
            JSONArray out = new JSONArray();
            for (Store.User u : s.users.values()) {
                String all = Store.norm(u.login + " " + u.nome + " " + u.sobrenome);
                if (u != r.user && !text.isEmpty() && all.contains(text)) {
                    out.put(v.user(u, r.user));
                }
            }
            return ok(out);
        });

        srv.on("/rest/cliente.Usuario/adicionarOuRemoverUsuarioSeguindo", false, r -> {
            Store.User other = s.userByLogin(r.p("login"));
            if (other == null || other == r.user) {
                return erro("Usuário inválido.");
            }
            if (!r.user.seguindo.remove(other.id)) {
                r.user.seguindo.add(other.id);
                s.notificar(other, r.user, "FOLLOW", 0, r.user.id);
            }
            return ok();
        });

        srv.on("/rest/cliente.Usuario/listarUsuariosQueMeSeguem", false,
                r -> users(v, r, s.seguidores(orMe(s, r, "login"))));

        srv.on("/rest/cliente.Usuario/listarUsuariosEstouSeguindo", false,
                r -> users(v, r, s.usersById(orMe(s, r, "login").seguindo)));

        srv.on("/rest/cliente.Usuario/listarUsuariosPorFacebook", false, r -> {
            JSONArray out = new JSONArray();
            for (String id : r.p("ids").split(",")) {
                Store.User u = id.trim().isEmpty() ? null : s.userByFacebook(id);
                if (u != null && u != r.user) {
                    out.put(v.user(u, r.user));
                }
            }
            return ok(out);
        });

        // ---- notifications ----

        srv.on("/rest/notificacao.mobile.NotificacaoMobile/listarNotificacoesAbaVoceSimplificado", false, r -> {
            int pagina = r.i("paginacao", 1);
            List<Store.Notif> list = notifs(s, n -> n.para == r.user.id && !n.tipo.startsWith("RESERVA"));
            if (pagina <= 1) {
                r.user.ultimaVisualizacao = s.now();
            }
            return notifsJson(v, r, Store.page(list, pagina - 1, 20));
        });

        srv.on("/rest/notificacao.mobile.NotificacaoMobile/listarNotificacoesLembreteReserva", false,
                r -> notifsJson(v, r, notifs(s, n -> n.para == r.user.id && n.tipo.startsWith("RESERVA"))));

        srv.on("/rest/notificacao.mobile.NotificacaoMobile/listarNotificacoesAbaSeguindoSimplificado", false, r -> {
            // What followed people did: not POST or PERDEU_REINADO, which the app words for the one they were sent to.
            List<Store.Notif> list = notifs(s, n -> r.user.seguindo.contains(n.de) && n.para != r.user.id
                    && !n.tipo.equals("POST") && !n.tipo.equals("PERDEU_REINADO") && !n.tipo.startsWith("RESERVA"));
            return notifsJson(v, r, Store.page(list, r.i("paginacao", 1) - 1, 20));
        });

        srv.on("/rest/notificacao.mobile.NotificacaoMobile/contarNotificacoesAbaVoce", false, r -> {
            int count = notifs(s, n -> n.para == r.user.id && n.data > r.user.ultimaVisualizacao).size();
            return ok(new JSONArray().put(count));
        });

        // ---- profile, ranking, kingdoms, badges ----

        srv.on("/rest/cliente.Usuario/consultarPublico", false, r -> {
            Store.User u = s.userByLogin(r.p("login"));
            return u == null ? erro("Usuário não encontrado.") : ok(new JSONArray().put(v.userFull(u, r.user)));
        });

        srv.on("/rest/info.ContagemFotos/encontraEstabelecimentosDosQuaisUsuarioEhRei", false, r -> {
            JSONArray out = new JSONArray();
            for (Store.Estab e : s.reinos(orMe(s, r, "loginUsuario"))) {
                out.put(v.estab(e, r.user));
            }
            return ok(out);
        });

        srv.on("/rest/cliente.Usuario/listarBadges", false, r -> {
            Store.User u = s.userByLogin(r.p("login"));
            if (u == null) {
                u = s.users.getOrDefault(r.l("id"), r.user);
            }
            JSONArray out = new JSONArray();
            int n = 0;
            for (Store.Badge b : s.badges) {
                n++;
                out.put(o("list", new JSONArray().put(o("name", "nome", "value", b.nome))
                        .put(o("name", "imagem", "value", Store.BASE + "/img/badge/" + n + ".png"))
                        .put(o("name", "atual", "value", String.valueOf(Math.min(s.progresso(b, u), b.total))))
                        .put(o("name", "total", "value", String.valueOf(b.total)))
                        .put(o("name", "cor", "value", b.cor))));
            }
            return ok(out);
        });

        srv.on("/rest/cliente.Usuario/listarEstabelecimentosSeguindo", false, r -> {
            long cidade = r.l("codigoCidade");
            JSONArray out = new JSONArray();
            for (Long id : orMe(s, r, "login").favoritos) {
                Store.Estab e = s.estabs.get(id);
                if (e != null && (cidade == 0 || e.cidade == cidade)) {
                    out.put(v.estab(e, r.user));
                }
            }
            return ok(out);
        });

        srv.on("/rest/cliente.Usuario/calculaRankingPostsComQuantosPontosFaltam", false, r -> {
            long cidade = r.l("codigoCidade");
            List<Store.User> ranking = s.ranking(cidade);
            JSONArray out = new JSONArray();
            long anterior = -1;
            for (int i = 0; i < ranking.size(); i++) {
                Store.User u = ranking.get(i);
                long pontos = s.pontos(u, cidade);
                out.put(o("list", new JSONArray().put(o("name", "posicao", "value", String.valueOf(i + 1)))
                        .put(o("name", "login", "value", u.login))
                        .put(o("name", "pontos", "value", String.valueOf(pontos)))
                        .put(o("name", "lowResKey", "value", "img/" + u.avatar.id + "/low"))
                        .put(o("name", "lowResUrl", "value", u.avatar.url))
                        .put(o("name", "usuarioLogadoSeguindo", "value", String.valueOf(r.user.seguindo.contains(u.id))))
                        .put(o("name", "faltam", "value", String.valueOf(anterior < 0 ? 0 : anterior - pontos + 1)))));
                anterior = pontos;
            }
            return ok(out);
        });

        srv.on("/rest/cliente.Usuario/editar", false, r -> {
            Store.User other = r.has("email") ? s.userByEmail(r.p("email")) : null;
            if (other != null && other != r.user) {
                return erro("E-mail já cadastrado.");
            }
            if (r.has("email")) {
                r.user.email = r.p("email").trim();
            }
            if (r.has("nome")) {
                r.user.nome = r.p("nome").trim();
            }
            if (r.has("sobrenome")) {
                r.user.sobrenome = r.p("sobrenome").trim();
            }
            if (r.has("sexo")) {
                r.user.sexo = r.p("sexo");
            }
            if (r.has("dataNascimento")) {
                r.user.dataNascimento = r.p("dataNascimento");
            }
            return okMsg("Perfil atualizado.");
        });

        srv.on("/rest/cliente.Usuario/trocarLogin", false, r -> {
            if (!r.user.senha.equals(r.p("confirmarSenha"))) {
                return erro("Senha incorreta.");
            }
            return trocarLogin(s, r);
        });

        srv.on("/rest/cliente.Usuario/trocarLoginSemSenha", false, r -> trocarLogin(s, r));

        srv.on("/rest/cliente.Usuario/cadastrarAvatar", false, r -> {
            if (r.p("urlAmazon").isEmpty()) {
                return erro("Imagem não informada.");
            }
            r.user.avatar = s.img(r.p("urlAmazon"), s.now());
            return ok(new JSONArray().put(v.img(r.user.avatar)));
        });
    }

    /** /login: password, Facebook token, or Facebook token plus the login of a new account. */
    private static Object login(Store s, StubServer.Req r) {
        Store.User u;
        if (r.has("facebookId")) {
            u = s.userByFacebook(r.p("facebookId"));
            if (u == null && r.has("login")) {
                String login = r.p("login").trim();
                if (login.isEmpty() || s.userByLogin(login) != null) {
                    return loginReply("ERROR", "mensagem", "LOGIN_JA_EXISTE");
                }
                u = newUser(s, login);
                u.facebookId = Store.facebookId(r.p("facebookId"));
                u.nome = login;
            }
            if (u == null) {
                return loginReply("ERROR", "mensagem", "FACEBOOK_NAO_CADASTRADO");
            }
        } else {
            u = s.userByLogin(r.p("username"));
            if (u == null || u.senha == null || u.senha.isEmpty() || !u.senha.equals(r.p("password"))) {
                return loginReply("ERROR", "mensagem", "INCORRECT_LOGIN_OR_PASSWORD");
            }
        }
        return loginReply("OK", "JSESSIONID", s.newSession(u), "PERFIL", u.perfil);
    }

    /**
     * The reply FoodstarWSRequest parses: XML &lt;retorno&gt; (it stores the session and broadcasts
     * BROADCAST_RELOGIN_DONE); -Dstubserver.login=json sends the same fields as a JSON object instead.
     */
    private static Object loginReply(String tipo, String... kv) {
        if ("json".equals(System.getProperty("stubserver.login"))) {
            JSONObject json = o("tipo", tipo);
            for (int k = 0; k < kv.length; k += 2) {
                StubServer.put(json, kv[k], kv[k + 1]);
            }
            return json;
        }
        StringBuilder xml = new StringBuilder("<retorno><tipo>").append(tipo).append("</tipo>");
        for (int k = 0; k < kv.length; k += 2) {
            xml.append('<').append(kv[k]).append('>').append(kv[k + 1]).append("</").append(kv[k]).append('>');
        }
        return xml.append("</retorno>").toString();
    }

    private static Store.User newUser(Store s, String login) {
        Store.User u = new Store.User();
        u.id = s.newId();
        u.login = login;
        u.perfil = "usuario";
        u.nome = "";
        u.sobrenome = "";
        u.senha = "";
        u.registro = s.now();
        u.ultimaVisualizacao = u.registro;
        u.avatar = s.img(Store.BASE + "/img/avatar/" + login + ".png", u.registro);
        s.users.put(u.id, u);
        return u;
    }

    private static Object trocarLogin(Store s, StubServer.Req r) {
        String login = r.p("login").trim();
        if (!login.matches("[A-Za-z0-9]{5,30}")) {
            return erro("O login deve ter de 5 a 30 letras ou números.");
        }
        Store.User other = s.userByLogin(login);
        if (other != null && other != r.user) {
            return erro("Login já em uso.");
        }
        r.user.login = login;
        return okMsg("Login alterado.");
    }

    /** The user named by the field, or the one asking when the field is empty or unknown. */
    private static Store.User orMe(Store s, StubServer.Req r, String field) {
        Store.User u = r.p(field).isEmpty() ? null : s.userByLoginOrId(r.p(field));
        return u == null ? r.user : u;
    }

    /** A user list, paged by nPagina (1-based, 20 a page) when the field is sent. */
    private static Object users(Views v, StubServer.Req r, List<Store.User> list) {
        List<Store.User> shown = r.has("nPagina") ? Store.page(list, r.i("nPagina", 1) - 1, 20) : list;
        JSONArray out = new JSONArray();
        for (Store.User u : shown) {
            out.put(v.user(u, r.user));
        }
        return ok(out);
    }

    private static List<Store.Notif> notifs(Store s, java.util.function.Predicate<Store.Notif> filter) {
        List<Store.Notif> out = new ArrayList<>();
        for (Store.Notif n : s.notifs) {
            if (filter.test(n)) {
                out.add(n);
            }
        }
        out.sort((x, y) -> Long.compare(y.data, x.data));
        return out;
    }

    private static Object notifsJson(Views v, StubServer.Req r, List<Store.Notif> list) {
        List<JSONObject> out = new ArrayList<>();
        for (Store.Notif n : list) {
            out.add(v.notif(n, r.user));
        }
        return ok(a(out));
    }
}
