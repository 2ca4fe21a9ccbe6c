// Stand-in for the app's backend: turns the stub server's records into the JSON objects the app's Models read
// (UserModel, RestaurantModel, ItemMenuModel/MenuItemModel, PhotoModel/PostModel/FeedModel, PostLivreModel,
// NotificationModel, ReservationModel). Every entity carries id == codigo, because the app mixes the two.
package stubserver;

import static stubserver.StubServer.a;
import static stubserver.StubServer.o;
import static stubserver.StubServer.put;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

final class Views {

    private static final String[] DIAS = {"", "Seg", "Ter", "Qua", "Qui", "Sex", "Sab", "Dom"};

    private final Store s;

    Views(Store store) {
        this.s = store;
    }

    JSONObject img(Store.Img i) {
        if (i == null) {
            return null;
        }
        String nome = i.url.substring(i.url.lastIndexOf('/') + 1);
        String key = "img/" + i.id;
        return o("id", i.id, "codigo", i.id, "nome", nome, "contentType", nome.endsWith(".png") ? "image/png" : "image/jpeg",
                "highResKey", key + "/high", "mediumResKey", key + "/medium", "lowResKey", key + "/low",
                "highResUrl", i.url, "mediumResUrl", i.url, "lowResUrl", i.url, "dataCriacao", i.data);
    }

    JSONObject cidade(Store.City c) {
        return c == null ? null : o("id", c.id, "codigo", c.id, "ativo", true, "nome", c.nome, "pais", c.pais, "sigla", c.sigla);
    }

    JSONObject categoria(Store.Categoria c) {
        return c == null ? null : o("id", c.id, "codigo", c.id, "titulo", c.titulo, "codigoMnemonico", c.mnemonico, "ordem", c.ordem);
    }

    /** The role as UserModel reads it (papel.nome): "administrador" for PERFIL "admin". */
    static String papel(Store.User u) {
        return "admin".equals(u.perfil) ? "administrador" : u.perfil;
    }

    /** A user as lists show it; v is the user asking (may be null). */
    JSONObject user(Store.User u, Store.User v) {
        return o("id", u.id, "codigo", u.id, "login", u.login, "nome", u.nome, "sobrenome", u.sobrenome, "email", u.email,
                "sexo", u.sexo, "dataNascimento", u.dataNascimento, "telefoneCelular", u.telefone,
                "dataRegistro", String.valueOf(u.registro), "ativo", true, "papel", o("nome", papel(u)), "PERFIL", u.perfil,
                "avatar", img(u.avatar), "pontos", s.pontos(u, 0),
                "usuarioLogadoSeguindo", v != null && v.seguindo.contains(u.id), "", false, "tipoMobile", "ANDROID",
                "loginPrivado", false, "modalAtivacaoJaVisto", true, "pessoaJuridica", "restaurante".equals(u.perfil),
                "processarDonuts", false, "dataUltimaVisualizacaoNotificacaoMobile", String.valueOf(u.ultimaVisualizacao));
    }

    /** A user with counters, followers and followed users (profile screens, /me). */
    JSONObject userFull(Store.User u, Store.User v) {
        List<Store.User> seguidores = s.seguidores(u);
        JSONArray seguidoresJson = new JSONArray();
        for (Store.User f : seguidores) {
            seguidoresJson.put(user(f, v));
        }
        JSONArray seguindoJson = new JSONArray();
        for (Store.User f : s.usersById(u.seguindo)) {
            seguindoJson.put(user(f, v));
        }
        Store.Estab gerenciado = s.estabs.get(u.restaurante);
        return put(user(u, v), "contagemSeguidores", seguidores.size(), "contagemSeguindo", u.seguindo.size(),
                "contagemBadges", s.badgesGanhos(u), "contagemReinos", s.reinos(u).size(),
                "contagemRecomendacoes", u.favoritos.size(), "posicaoRankingPosts", s.posicao(u, 0),
                "seguidores", seguidoresJson, "seguindo", seguindoJson,
                "restauranteGerenciado", gerenciado == null ? null : estab(gerenciado, v));
    }

    JSONObject tipoComida(Store.Tipo t) {
        return t == null ? null : o("id", t.id, "codigo", t.id, "nome", t.nome, "tipoEstabelecimento", t.tipoEstabelecimento);
    }

    /** Full establishment (RestaurantModel(JSONObject)). */
    JSONObject estab(Store.Estab e, Store.User v) {
        Store.User rei = s.rei(e);
        int hoje = LocalDate.now().getDayOfWeek().getValue();
        JSONArray horariosHoje = new JSONArray();
        List<String> horarios = new ArrayList<>();
        for (Store.Horario h : e.horarios) {
            if (h.dias.contains(hoje)) {
                horariosHoje.put(o("horaInicio", h.inicio, "horaFim", h.fim, "diaSemana", hoje));
            }
            horarios.add(dias(h) + ": " + hora(h.inicio) + " - " + hora(h.fim));
        }
        return o("id", e.id, "codigo", e.id, "nome", e.nome, "ativoParaUsuario", true, "cidade", cidade(s.cidades.get(e.cidade)),
                "corFonteNome", "#FFFFFF", "corFundo", e.cor, "corFundoCabecalho", e.cor, "corFundoChef", "#FFFFFF",
                "corTexto", "#333333", "corTextoCabecalho", "#FFFFFF", "endereco", e.endereco, "bairro", e.bairro,
                "faixaPreco", e.faixaPreco, "inicioVigencia", "", "fimVigencia", "",
                "mensagemReservasLotadas", "Nao ha mesas livres neste horario.", "nomeFonetico", e.bairro,
                "nomeNormalizado", e.nota, "pagamentoMastercard", true, "pagamentoVisa", true, "pagamentoAmex", false,
                "pagamentoDiners", false, "telefone", e.telefone,
                "reiLogin", rei == null ? "" : rei.login, "reiNome", rei == null ? "" : rei.nome,
                "reiSobrenome", rei == null ? "" : rei.sobrenome, "reiAvatar", rei == null ? "" : rei.avatar.url,
                "reiSexo", rei == null || rei.sexo == null ? "" : rei.sexo,
                "latitude", e.latitude, "longitude", e.longitude,
                "latitudeDouble", Double.parseDouble(e.latitude), "longitudeDouble", Double.parseDouble(e.longitude),
                "jaEstaNosFavoritos", v != null && v.favoritos.contains(e.id),
                "jaEstaSeguindo", v != null && v.estabSeguindo.contains(e.id), "reservavel", e.reservavel,
                "imagemAvatarApp", img(e.avatar), "fotoCapaApp", img(e.capa), "tipoComida", tipoComida(s.tiposComida.get(e.tipoComida)),
                "tipoEstabelecimento", e.tipo, "horarioFuncionamentoHoje", horariosHoje,
                "horarioFuncionamento", o("horarios", a(horarios)));
    }

    /** The place of the app's company, standing in the estabelecimento key of its free posts. */
    JSONObject empresa() {
        return o("id", s.empresaCodigo, "codigo", s.empresaCodigo, "nome", s.empresaNome);
    }

    private static String dias(Store.Horario h) {
        if (h.dias.size() == 7) {
            return "Todos os dias";
        }
        int first = 8, last = 0;
        for (int d : h.dias) {
            first = Math.min(first, d);
            last = Math.max(last, d);
        }
        if (h.dias.size() == 1) {
            return DIAS[first];
        }
        if (last - first + 1 == h.dias.size()) {
            return DIAS[first] + " a " + DIAS[last];
        }
        StringBuilder out = new StringBuilder();
        for (int d = 1; d <= 7; d++) {
            if (h.dias.contains(d)) {
                out.append(out.length() == 0 ? "" : ", ").append(DIAS[d]);
            }
        }
        return out.toString();
    }

    private static String hora(int hhmm) {
        return String.format("%02d:%02d", hhmm / 100, hhmm % 100);
    }

    /** List form of an establishment (RestaurantModel(JSONObject, int), inside WhereToEatModel). */
    JSONObject estabLista(Store.Estab e) {
        List<Store.Foto> list = s.fotos(f -> s.estabOf(f) == e);
        list.sort((x, y) -> Integer.compare(s.likeCount(y.id), s.likeCount(x.id)));
        JSONArray imagens = new JSONArray();
        for (Store.Foto f : Store.page(list, 0, 3)) {
            imagens.put(img(f.img));
        }
        return o("id", e.id, "codigo", e.id, "nome", e.nome, "endereco", e.endereco, "bairro", e.bairro,
                "tipoComida", tipoComida(s.tiposComida.get(e.tipoComida)), "tipoEstabelecimento", e.tipo,
                "imagemAvatarApp", img(e.avatar), "imagensComMaisLike", imagens, "iconesIOS", new JSONArray(),
                "latitude", e.latitude, "longitude", e.longitude);
    }

    /**
     * A menu item shaped for ItemMenuModel, MenuItemModel and PostModel at once: its own fields at the top,
     * the same again under "itemMenu", the marks of v, and its most liked photo under "fotoComMaisLike".
     */
    JSONObject item(Store.Item i, Store.User v, boolean comEstab) {
        Store.Estab e = s.estabs.get(i.estab);
        Store.Foto top = s.topFoto(i.id);
        return o("id", i.id, "codigo", i.id, "titulo", i.titulo, "nome", i.titulo, "descricao", i.descricao, "preco", i.preco,
                "ativo", i.ativo, "destaque", i.destaque, "limite", 0, "codigoEstabelecimento", i.estab,
                "nomeEstabelecimento", e.nome, "codigoCategoria", i.categoria, "categoria", categoria(s.categorias.get(i.categoria)),
                "codigoTupoItemMenu", i.tipo, "codigoTipoItemMenu", i.tipo,
                "jaProvei", s.marcado("jaProvei", i.id, v), "quero", s.marcado("quero", i.id, v),
                "favorito", s.marcado("favorito", i.id, v), "totalJaProvei", s.marcados("jaProvei", i.id).size(),
                "totalQuero", s.marcados("quero", i.id).size(), "totalFavorito", s.marcados("favorito", i.id).size(),
                "usuarioDeuLike", top != null && s.liked(top.id, v), "numeroLikes", top == null ? 0 : s.likeCount(top.id),
                "itemMenu", o("id", i.id, "codigo", i.id, "titulo", i.titulo, "descricao", i.descricao, "preco", i.preco),
                "fotoComMaisLike", top == null ? null : fotoLite(top, v),
                "estabelecimento", comEstab ? estab(e, v) : null);
    }

    /** The photo fields without item or place (also what fotoComMaisLike holds). */
    JSONObject fotoLite(Store.Foto f, Store.User v) {
        Store.User u = s.users.get(f.user);
        return o("id", f.id, "codigo", f.id, "contentType", "image/png", "dataCriacao", f.img.data,
                "numeroLikes", s.likeCount(f.id), "usuarioDeuLike", s.liked(f.id, v), "imagem", img(f.img),
                "usuario", user(u, v), "codigoUsuario", u.id, "codigoItemMenu", f.item,
                "codigoEstabelecimento", s.itens.get(f.item).estab, "legenda", f.legenda);
    }

    /** A photo as the feed, photo grids and posts read it (FeedModel, PhotoModel, PostModel). */
    JSONObject foto(Store.Foto f, Store.User v) {
        Store.Item i = s.itens.get(f.item);
        Store.Estab e = s.estabs.get(i.estab);
        Store.User u = s.users.get(f.user);
        return put(fotoLite(f, v), "tipo", "POST_COMUM", "titulo", i.titulo, "nomeEstabelecimento", e.nome,
                "exibeModal", "", "fotoAdmin", !"usuario".equals(u.perfil), "codigoGuiaEstabelecimento", 0, "paginacao", 0,
                "jaProvei", s.marcado("jaProvei", i.id, v), "quero", s.marcado("quero", i.id, v),
                "favorito", s.marcado("favorito", i.id, v), "totalJaProvei", s.marcados("jaProvei", i.id).size(),
                "totalQuero", s.marcados("quero", i.id).size(), "totalFavorito", s.marcados("favorito", i.id).size(),
                "itemMenu", item(i, v, false), "estabelecimento", estab(e, v), "fotoComMaisLike", fotoLite(f, v),
                "postSalvo", "N");
    }

    /** A free post (PostLivreModel, and FeedModel of type POST_LIVRE / POST_PATROCINADO). */
    JSONObject post(Store.Post p, Store.User v) {
        Store.User pub = s.users.get(p.publicador);
        Store.Estab e = s.estabs.get(p.estab);
        boolean salvo = v != null && v.salvos.containsKey(p.id);
        return o("id", p.id, "codigo", p.id, "tipo", e != null ? "POST_LIVRE" : "POST_PATROCINADO", "texto", p.texto,
                "legenda", p.texto, "dataPublicacao", p.img.data, "imagem", img(p.img), "publicador", user(pub, v),
                "usuario", user(pub, v), "empresaExterna", e == null, "estabelecimento", e != null ? estab(e, v) : empresa(),
                "codigoRestaurante", p.estab, "codigoEstabelecimento", e != null ? e.id : s.empresaCodigo,
                "nomeEstabelecimento", e != null ? e.nome : s.empresaNome, "numeroLikes", s.likeCount(p.id),
                "usuarioDeuLike", s.liked(p.id, v), "postSalvo", salvo ? "S" : "N", "favorito", salvo,
                "itemMenu", o("titulo", p.texto)); // the feed row shows a free post's text as its title
    }

    /** A saved free post as FeedManager.isSaved reads it (FreePostModel). */
    JSONObject salvo(Store.Post p, long quando) {
        Store.Estab e = s.estabs.get(p.estab);
        return o("postPatrocinado", o("id", p.id, "codigo", p.id, "texto", p.texto, "dataPublicacao", p.img.data),
                "dataFotoSalva", String.valueOf(quando), "estabelecimento", o("nome", e != null ? e.nome : s.empresaNome));
    }

    /** A notification with the metadata its tipo needs (LikeModel, FollowingModel, ReinadoModel, ...); usuario is its recipient. */
    JSONObject notif(Store.Notif n, Store.User v) {
        Store.User de = s.users.get(n.de);
        Store.Foto f = s.fotos.get(n.foto);
        JSONArray meta = new JSONArray();
        JSONObject avatar = de == null ? null : img(de.avatar);
        if ("LIKE".equals(n.tipo) && de != null) {
            meta(meta, "NOME_LIKER", de.nome, "SOBRENOME_LIKER", de.sobrenome, "LOGIN_LIKER", de.login, "PAPEL_LIKER", papel(de),
                    "CODIGO_FOTO", n.foto, "ID_LIKER", de.id, "AVATAR_LIKER", de.avatar.url);
        } else if ("FOLLOW".equals(n.tipo) && de != null) {
            meta(meta, "NOME_SEGUIDOR", de.nome, "SOBRENOME_SEGUIDOR", de.sobrenome, "PAPEL_SEGUIDOR", papel(de),
                    "ID_SEGUIDOR", de.id, "LOGIN_SEGUIDOR", de.login,
                    "SEGUINDO_SEGUIDOR", String.valueOf(v != null && v.seguindo.contains(de.id)));
        } else if (n.tipo.startsWith("RESERVA") && s.reservas.containsKey(n.entidade)) {
            Store.Reserva r = s.reservas.get(n.entidade);
            Store.Estab e = s.estabs.get(r.estab);
            avatar = img(e.avatar);
            meta(meta, "NOME_RESTAURANTE_RESERVA", e.nome, "CODIGO_RESTAURANTE_RESERVA", String.valueOf(e.id),
                    "NUMERO_PESSOAS_RESERVA", String.valueOf(r.pessoas), "HORA_RESERVA", r.hora, "CODIGO_RESERVA", r.codigo,
                    "STATUS", status(r), "DATA_RESERVA", r.data);
        }
        for (java.util.Map.Entry<String, Object> entry : n.meta.entrySet()) {
            meta(meta, entry.getKey(), entry.getValue());
        }
        return o("id", n.id, "codigo", n.id, "tipo", n.tipo, "dataEnvio", String.valueOf(n.data),
                "idEntidadeRealcionada", n.entidade, "usuario", s.users.containsKey(n.para) ? user(s.users.get(n.para), v) : null,
                "avatarUsuarioRelacionado", avatar, "metadados", meta, "foto", f == null ? null : foto(f, v));
    }

    private static void meta(JSONArray meta, Object... kv) {
        for (int k = 0; k < kv.length; k += 2) {
            meta.put(o("chave", kv[k], "valor", kv[k + 1] == null ? "" : kv[k + 1]));
        }
    }

    /** Status as shown: a confirmed booking whose day has passed is CONCLUIDA. */
    static String status(Store.Reserva r) {
        if ("CONFIRMADA".equals(r.status) && r.data.compareTo(LocalDate.now().format(Store.DIA)) < 0) {
            return "CONCLUIDA";
        }
        return r.status;
    }

    /** A booking (ReservationModel(JSONObject)); "restaurante" stays small because the app maps it with Gson. */
    JSONObject reserva(Store.Reserva r) {
        Store.Estab e = s.estabs.get(r.estab);
        return o("codigo", r.codigo, "codigoConfirmacao", r.codigo, "restaurante", o("id", e.id, "codigo", e.id, "nome", e.nome),
                "numeroPessoas", String.valueOf(r.pessoas), "hora", r.hora, "mesas", r.mesas, "data", r.data,
                "status", status(r), "telefone", r.telefone, "restricoes", r.restricoes);
    }
}
