// Stand-in for the app's backend: feed, photos and likes, the Quero / Ja provei / Favorito marks, menu item
// lists, photo uploads, free posts and saved posts (ENDPOINTS.md areas B, C and I).
package stubserver;

import static stubserver.StubServer.erro;
import static stubserver.StubServer.erroSemItem;
import static stubserver.StubServer.ok;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Registers backend endpoints on the StubServer with srv.on. Each handler reads its request
 * parameters from Req, reads and changes the shared Store (photos, posts, likes, item marks, menu
 * items, each user's saved posts), renders results through Views, and answers with ok or erro.
 * Several handlers accept a menu item's code where a photo code is expected, and use one of that
 * item's photos instead. The paging differs by endpoint: the feed takes 10 entries below an
 * image-id cursor, photo lists take 12 a page from a 0-based page, and mark and user lists take 20
 * a page from a 1-based page. An upload compares the place's king before and after adding the
 * photo, and sends gained and lost notices when the king changes.
 */
final class PhotosApi {

    private PhotosApi() {
    }

    static void register(StubServer srv, Store s, Views v) {
        srv.on("/rest/cliente.Usuario/listarFeed2", false, r -> {
            // Own and followed users' photos, free posts of followed places, and the company's posts;
            // newest first, 10 a page, the next page starting below the image id sent.
            List<Object[]> entries = new ArrayList<>();
            for (Store.Foto f : s.fotos.values()) {
                if (f.user == r.user.id || r.user.seguindo.contains(f.user)) {
                    entries.add(new Object[]{f.img.id, f});
                }
            }
            for (Store.Post p : s.posts.values()) {
                if (p.estab == 0 || r.user.estabSeguindo.contains(p.estab) || p.estab == r.user.restaurante) {
                    entries.add(new Object[]{p.img.id, p});
                }
            }
            entries.sort(Comparator.comparingLong(e -> -(Long) e[0]));
            long ultimo = r.l("ultimoIdImagem");
            JSONArray out = new JSONArray();
            for (Object[] e : entries) {
                if (out.length() < 10 && (ultimo == 0 || (Long) e[0] < ultimo)) {
                    out.put(e[1] instanceof Store.Foto ? v.foto((Store.Foto) e[1], r.user) : v.post((Store.Post) e[1], r.user));
                }
            }
            return ok(out);
        });

        srv.on("/rest/info.Like/salvar", false, r -> like(s, r, true));
        srv.on("/rest/info.Like/remover", false, r -> like(s, r, false));

        srv.on("/rest/info.Foto/removerFotoDoUsuario", false, r -> {
            long code = r.l("codigo");
            Store.Foto f = s.fotos.get(code);
            if (f == null && s.itens.containsKey(code)) {
                // PostManager sends the photo's item code: the user's newest photo of that item goes.
                List<Store.Foto> mine = s.fotos(x -> x.item == code && x.user == r.user.id);
                f = mine.isEmpty() ? null : mine.get(0);
            }
            if (f == null || (f.user != r.user.id && !"admin".equals(r.user.perfil))) {
                return erro("Foto não encontrada.");
            }
            s.fotos.remove(f.id);
            s.likes.remove(f.id);
            return ok();
        });

        srv.on("/rest/info.Foto/listarPorItemMenu", false, r -> fotos(s, v, r, r.l("codigoItemMenu"), 0));
        srv.on("/rest/info.Foto/listarPorItemMenuUsuario", false, r -> fotos(s, v, r, r.l("codigoItemMenu"), 0));
        srv.on("/rest/info.Foto/listarPorEstabelecimentoOrdenadoPorData", false,
                r -> fotos(s, v, r, 0, r.l("codigoEstabelecimento")));

        srv.on("/rest/info.Foto/listarPorUsuario", false, r -> {
            Store.User u = s.userByLoginOrId(r.p("codigoUsuario"));
            if (u == null) {
                return erro("Usuário não encontrado.");
            }
            return fotoList(v, r, Store.page(s.fotos(f -> f.user == u.id), r.i("paginacao", 0), 12));
        });

        srv.on("/rest/info.Foto/consultar", false, r -> {
            Store.Foto f = s.fotos.get(r.l("codigo"));
            if (f == null && s.itens.containsKey(r.l("codigo"))) {
                f = s.topFoto(r.l("codigo"));
            }
            return f == null ? erroSemItem("Foto não encontrada.") : ok(new JSONArray().put(v.foto(f, r.user)));
        });

        srv.on("/rest/info.Foto/listarUsuariosQueDeramLike", false, r -> {
            long code = r.l("codigo");
            Store.Foto top = s.itens.containsKey(code) ? s.topFoto(code) : null;
            return users(v, r, s.usersById(s.likes(top != null ? top.id : code)), true);
        });

        srv.on("/rest/info.Foto/upload", false, r -> {
            Store.Item item = s.itens.get(r.l("codigoItemMenu"));
            if (item == null || r.p("urlAmazon").isEmpty()) {
                return erro("Item ou imagem inválidos.");
            }
            Store.Estab e = s.estabs.get(item.estab);
            Store.User reiAntes = s.rei(e);
            Store.Foto f = new Store.Foto();
            f.id = s.newId();
            f.user = r.user.id;
            f.item = item.id;
            f.img = s.img(r.p("urlAmazon"), s.now());
            s.fotos.put(f.id, f);
            Store.Notif n = s.notificar(r.user, r.user, "POST", f.id, f.id);
            n.meta.put("CODIGO_FOTO", f.id);
            n.meta.put("ID_POSTER", r.user.id);
            n.meta.put("PONTOS_GANHOS", 10L);
            Store.User rei = s.rei(e);
            if (rei != reiAntes) {
                reinado(s, rei, reiAntes, "GANHOU_REINADO", e);
                reinado(s, reiAntes, rei, "PERDEU_REINADO", e);
            }
            return ok(new JSONArray().put(v.foto(f, r.user)));
        });

        // ---- marks on menu items ----
        for (String kind : new String[]{"JaProvei", "Quero", "Favorito"}) {
            String key = Character.toLowerCase(kind.charAt(0)) + kind.substring(1);
            srv.on("/rest/info.EstadoItemMenu/habilitar" + kind, false, r -> marcar(s, r, key, true));
            srv.on("/rest/info.EstadoItemMenu/desabilitar" + kind, false, r -> marcar(s, r, key, false));
            srv.on("/rest/info.ItemMenu/listarUsuariosQueMarcaram" + kind, false, r -> {
                Store.Item item = s.itemByCode(r.l("codigo"));
                return item == null ? erro("Item não encontrado.") : users(v, r, s.usersById(s.marcados(key, item.id)), false);
            });
        }
        listaMarcados(srv, s, v, "/rest/info.EstadoItemMenu/listarJaProvados", "jaProvei");
        listaMarcados(srv, s, v, "/rest/info.EstadoItemMenu/listarQueridos", "quero");
        listaMarcados(srv, s, v, "/rest/info.EstadoItemMenu/listarFavoritos", "favorito");

        // ---- menu items ----
        srv.on("/rest/info.ItemMenu/listarPorRestaurante", false, r -> {
            List<Store.Item> list = new ArrayList<>();
            for (Store.Item i : s.itens.values()) {
                boolean wanted = r.has("codigoEstabelecimento") ? i.estab == r.l("codigoEstabelecimento")
                        : r.has("codigoTipoItemMenu") ? i.tipo == r.l("codigoTipoItemMenu")
                        : s.topFoto(i.id) != null;
                if (i.ativo && wanted) {
                    list.add(i);
                }
            }
            if (r.has("guia")) {
                list.sort((x, y) -> Integer.compare(likes(s, y), likes(s, x)));
            } else if ("item".equals(r.p("orderBy"))) {
                list.sort(Comparator.comparing(i -> Store.norm(i.titulo)));
            }
            return items(v, r, list);
        });

        srv.on("/rest/info.ItemMenu/listarPorRestauranteIncluindoInativos", false, r -> {
            List<Store.Item> list = new ArrayList<>();
            for (Store.Item i : s.itens.values()) {
                if (i.estab == r.l("codigoEstabelecimento")) {
                    list.add(i);
                }
            }
            return items(v, r, list);
        });

        srv.on("/rest/info.ItemMenu/consultar", false, r -> {
            Store.Item i = s.itemByCode(r.l("codigo"));
            return i == null ? erroSemItem("Item não encontrado.") : ok(new JSONArray().put(v.item(i, r.user, true)));
        });

        srv.on("/rest/info.ItemMenu/salvar", false, r -> {
            Store.Estab e = s.estabs.get(r.l("codigoEstabelecimento"));
            if (e == null || !(e.id == r.user.restaurante || "admin".equals(r.user.perfil))) {
                return erro("Sem permissão para editar este cardápio.");
            }
            if (r.p("titulo").trim().isEmpty() || !s.categorias.containsKey(r.l("categoria_codigo"))) {
                return erro("Informe o título e a categoria.");
            }
            Store.Item i = r.has("codigo") ? s.itens.get(r.l("codigo")) : null;
            if (r.has("codigo") && (i == null || i.estab != e.id)) {
                return erro("Item não encontrado.");
            }
            if (i == null) {
                i = new Store.Item();
                i.id = s.newId();
                i.estab = e.id;
                i.descricao = "";
                i.preco = "";
                s.itens.put(i.id, i);
            }
            i.titulo = r.p("titulo").trim();
            i.categoria = r.l("categoria_codigo");
            i.ativo = !"false".equals(r.p("ativo"));
            if (r.has("descricao")) {
                i.descricao = r.p("descricao");
            }
            if (r.has("preco")) {
                i.preco = r.p("preco");
            }
            return ok(new JSONArray().put(v.item(i, r.user, false)));
        });

        // ---- free posts and saved posts ----
        srv.on("/rest/post.PostPatrocinado/upload", false, r -> {
            // An edit keeps the post's own place: for a company post the app sends its "estabelecimento" code (the company's).
            Store.Post old = s.posts.get(r.l("codigo"));
            long estab = old != null ? old.estab : r.has("codigoRestaurante") ? r.l("codigoRestaurante") : 0;
            boolean admin = "admin".equals(r.user.perfil);
            if (estab == 0 ? !admin : !(admin || estab == r.user.restaurante) || !s.estabs.containsKey(estab)) {
                return erro("Sem permissão para publicar.");
            }
            Store.Post p = r.has("codigo") ? s.posts.get(r.l("codigo")) : null;
            if (r.has("codigo") && p == null) {
                return erro("Post não encontrado.");
            }
            if (p == null) {
                if (r.p("urlAmazon").isEmpty()) {
                    return erro("Imagem não informada.");
                }
                p = new Store.Post();
                p.id = s.newId();
                p.estab = estab;
                p.publicador = r.user.id;
                s.posts.put(p.id, p);
            }
            p.texto = unescapeJava(r.p("texto"));
            if (!r.p("urlAmazon").isEmpty()) {
                p.img = s.img(r.p("urlAmazon"), s.now());
            }
            return ok(new JSONArray().put(v.post(p, r.user)));
        });

        srv.on("/rest/post.PostPatrocinado/listarPorRestaurante", false, r -> posts(s, v, r, r.l("codigoRestaurante")));
        srv.on("/rest/post.PostPatrocinado/listarPorEmpresa", false,
                r -> r.l("codigoEmpresa") == s.empresaCodigo ? posts(s, v, r, 0) : ok());

        srv.on("/rest/post.PostPatrocinado/remover", false, r -> {
            Store.Post p = s.posts.get(r.l("codigo"));
            if (p == null || !(p.publicador == r.user.id || "admin".equals(r.user.perfil)
                    || (p.estab != 0 && p.estab == r.user.restaurante))) {
                return erro("Post não encontrado.");
            }
            s.posts.remove(p.id);
            return ok();
        });

        srv.on("/rest/post.PostPatrocinadoUsuario/listarSalvas", false, r -> {
            JSONArray out = new JSONArray();
            for (java.util.Map.Entry<Long, Long> saved : r.user.salvos.entrySet()) {
                Store.Post p = s.posts.get(saved.getKey());
                if (p != null) {
                    out.put(v.salvo(p, saved.getValue()));
                }
            }
            return ok(out);
        });

        srv.on("/rest/post.PostPatrocinadoUsuario/marcarDesmarcarSalva", false, r -> {
            long code = r.l("postPatrocinado_codigo");
            if (!s.posts.containsKey(code)) {
                return erro("Post não encontrado.");
            }
            if (r.user.salvos.remove(code) == null) {
                r.user.salvos.put(code, s.now());
            }
            return ok();
        });
    }

    /** Like or unlike: the code is a photo, a free post, or a menu item (then its most liked photo). */
    private static Object like(Store s, StubServer.Req r, boolean add) {
        long code = r.l("codigoFoto");
        if (s.itens.containsKey(code) && s.topFoto(code) != null) {
            code = s.topFoto(code).id;
        }
        if (!s.fotos.containsKey(code) && !s.posts.containsKey(code)) {
            return erro("Foto não encontrada.");
        }
        if (!add) {
            s.likes(code).remove(r.user.id);
        } else if (s.likes(code).add(r.user.id) && s.fotos.containsKey(code)) {
            s.notificar(s.users.get(s.fotos.get(code).user), r.user, "LIKE", code, code);
        }
        return ok();
    }

    private static Object marcar(Store s, StubServer.Req r, String kind, boolean on) {
        Store.Item item = s.itemByCode(r.l("itemMenu_codigo"));
        if (item == null) {
            return erro("Item não encontrado.");
        }
        if (on) {
            s.marcados(kind, item.id).add(r.user.id);
        } else {
            s.marcados(kind, item.id).remove(r.user.id);
        }
        return ok();
    }

    /** The items a user marked, 20 a page (paginacao is 1-based). */
    private static void listaMarcados(StubServer srv, Store s, Views v, String path, String kind) {
        srv.on(path, false, r -> {
            Store.User u = s.userByLogin(r.p("usuario_login"));
            Store.User who = u == null ? r.user : u;
            List<Store.Item> list = new ArrayList<>();
            for (Store.Item i : s.itens.values()) {
                if (s.marcados(kind, i.id).contains(who.id)) {
                    list.add(i);
                }
            }
            return items(v, r, Store.page(list, r.i("paginacao", 1) - 1, 20));
        });
    }

    /** A kingdom change for para; outro is the other king (before or after). The new king is the one acting. */
    private static void reinado(Store s, Store.User para, Store.User outro, String tipo, Store.Estab e) {
        Store.User rei = "GANHOU_REINADO".equals(tipo) ? para : outro;
        Store.Notif n = s.notificar(para, rei, tipo, 0, e.id);
        if (n != null) {
            n.meta.put("ID_USUARIO_MUDANCA_REINADO_RELACIONADO", outro == null ? 0L : outro.id);
            n.meta.put("LOGIN_USUARIO_MUDANCA_REINADO_RELACIONADO", outro == null ? "" : outro.login);
            n.meta.put("ID_ESTABELECIMENTO", e.id);
            n.meta.put("NOME_ESTABELECIMENTO", e.nome);
            n.meta.put("ID_USUARIO_MUDANCA_REINADO", String.valueOf(rei.id));
        }
    }

    private static int likes(Store s, Store.Item i) {
        Store.Foto top = s.topFoto(i.id);
        return top == null ? 0 : s.likeCount(top.id);
    }

    /** Photos of an item or of a place, newest first, 12 a page (paginacao is 0-based). */
    private static Object fotos(Store s, Views v, StubServer.Req r, long item, long estab) {
        List<Store.Foto> list = s.fotos(f -> item != 0 ? f.item == item : s.estabOf(f).id == estab);
        return fotoList(v, r, Store.page(list, r.i("paginacao", 0), 12));
    }

    private static Object fotoList(Views v, StubServer.Req r, List<Store.Foto> list) {
        JSONArray out = new JSONArray();
        for (Store.Foto f : list) {
            out.put(StubServer.put(v.foto(f, r.user), "paginacao", r.i("paginacao", 0)));
        }
        return ok(out);
    }

    private static Object items(Views v, StubServer.Req r, List<Store.Item> list) {
        JSONArray out = new JSONArray();
        for (Store.Item i : list) {
            out.put(v.item(i, r.user, true));
        }
        return ok(out);
    }

    /** Users who liked a photo (the empty key is UserModel's usuarioDeuLike) or marked an item, 20 a page. */
    private static Object users(Views v, StubServer.Req r, List<Store.User> list, boolean liked) {
        JSONArray out = new JSONArray();
        for (Store.User u : Store.page(list, r.i("nPagina", 1) - 1, 20)) {
            out.put(StubServer.put(v.user(u, r.user), "", liked));
        }
        return ok(out);
    }

    private static Object posts(Store s, Views v, StubServer.Req r, long estab) {
        List<Store.Post> list = new ArrayList<>();
        for (Store.Post p : s.posts.values()) {
            if (p.estab == estab) {
                list.add(p);
            }
        }
        list.sort((x, y) -> Long.compare(y.img.id, x.img.id));
        JSONArray out = new JSONArray();
        for (Store.Post p : list) {
            out.put(v.post(p, r.user));
        }
        return ok(out);
    }

    /** Undoes StringEscapeUtils.escapeJava, which ConfirmFreePostActivity applies to the text. */
    static String unescapeJava(String text) {
        StringBuilder out = new StringBuilder();
        for (int k = 0; k < text.length(); k++) {
            char c = text.charAt(k);
            if (c != '\\' || k + 1 >= text.length()) {
                out.append(c);
                continue;
            }
            char next = text.charAt(++k);
            if (next == 'u' && k + 4 < text.length()) {
                out.append((char) Integer.parseInt(text.substring(k + 1, k + 5), 16));
                k += 4;
            } else {
                out.append(next == 'n' ? '\n' : next == 't' ? '\t' : next == 'r' ? '\r' : next == 'b' ? '\b' : next == 'f' ? '\f' : next);
            }
        }
        return out.toString();
    }
}
