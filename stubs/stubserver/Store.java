// Stand-in for the app's backend: the stub server's in-memory state (seeded from stubs/stubserver-data.json)
// and what is computed from it - points, rankings, kingdoms, badges, marks and likes.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Parses the seed JSON after dropping every line whose trimmed text starts with "//", filling the
 * id-keyed maps in file order; users are added first and linked by login in a second pass, so
 * photos, posts, marks, notifications and reservations must name existing logins. Image ids are
 * then handed out from 5001 in date order, followed by place and user avatars, and nextId finally
 * jumps to the next multiple of 10000 above every seeded and image id. Points, rankings, kings,
 * badge progress and followers are recomputed from the maps on each call rather than stored. The
 * class has no locking of its own; StubServer calls into it inside synchronized(store).
 */
final class Store {

    static final String BASE = "http://dev.server.example";
    static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("yyyyMMdd");

    static final class City {
        long id;
        String nome, pais, sigla;
    }

    /** A kind of place (tipoComida) or of menu item (tipoItemMenu). */
    static final class Tipo {
        long id;
        String nome, legenda, secao, tipoEstabelecimento;
    }

    static final class Categoria {
        long id;
        String titulo, mnemonico;
        int ordem;
    }

    static final class Img {
        long id, data;
        String url;
    }

    static final class Horario {
        final Set<Integer> dias = new HashSet<>();
        int inicio, fim;
    }

    static final class Mesa {
        String numero;
        int lugares;
    }

    static final class Dica {
        String tipo, texto;
        long item;
    }

    static final class Estab {
        long id, cidade, tipoComida, mapa;
        String nome, tipo, endereco, bairro, ocasiao, telefone, latitude, longitude, faixaPreco, cor, nomeMapa;
        double nota;
        boolean reservavel;
        int diasReserva;
        Img avatar, capa;
        final List<Horario> horarios = new ArrayList<>();
        final List<Mesa> mesas = new ArrayList<>();
        final List<String> horasReserva = new ArrayList<>();
        final Set<Integer> fechado = new HashSet<>();
        final List<Dica> dicas = new ArrayList<>();
    }

    static final class Item {
        long id, estab, categoria, tipo;
        String titulo, descricao, preco;
        boolean ativo = true, destaque;
    }

    static final class User {
        long id, restaurante, registro, ultimaVisualizacao;
        String login, senha, nome, sobrenome, email, perfil, sexo, dataNascimento, telefone, facebookId;
        Img avatar;
        final Set<Long> seguindo = new LinkedHashSet<>(), estabSeguindo = new LinkedHashSet<>(), favoritos = new LinkedHashSet<>();
        final Map<Long, Long> salvos = new LinkedHashMap<>();
    }

    static final class Foto {
        long id, user, item;
        Img img;
        String legenda = "";
    }

    /** A free post of an establishment (estab != 0) or of the app's company (estab == 0). */
    static final class Post {
        long id, estab, publicador;
        String texto;
        Img img;
    }

    static final class Reserva {
        long codigo, user, estab;
        int pessoas;
        String data, hora, mesas, status, telefone = "", restricoes = "";
    }

    static final class Notif {
        long id, para, de, foto, entidade, data;
        String tipo;
        final Map<String, Object> meta = new LinkedHashMap<>();
    }

    static final class Badge {
        String nome, cor, contar, tipoEstabelecimento;
        long tipoItemMenu;
        int total;
    }

    final Map<Long, City> cidades = new LinkedHashMap<>();
    final Map<Long, Tipo> tiposComida = new LinkedHashMap<>();
    final Map<Long, Tipo> tiposItem = new LinkedHashMap<>();
    final Map<Long, Categoria> categorias = new LinkedHashMap<>();
    final Map<Long, Estab> estabs = new LinkedHashMap<>();
    final Map<Long, Item> itens = new LinkedHashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Foto> fotos = new LinkedHashMap<>();
    final Map<Long, Post> posts = new LinkedHashMap<>();
    final Map<Long, Reserva> reservas = new LinkedHashMap<>();
    final List<Notif> notifs = new ArrayList<>();
    final List<Badge> badges = new ArrayList<>();
    /** Likes per photo or free post id: the users who liked it. */
    final Map<Long, Set<Long>> likes = new HashMap<>();
    /** Marks per kind ("jaProvei", "quero", "favorito"), then per item: the users who set it. */
    final Map<String, Map<Long, Set<Long>>> marcas = new HashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final long empresaCodigo;
    final String empresaNome;
    private long nextId, lastNow;
    private final SecureRandom random = new SecureRandom();

    Store(String text) throws JSONException {
        StringBuilder json = new StringBuilder();
        for (String line : text.split("\n")) {
            if (!line.trim().startsWith("//")) {
                json.append(line).append('\n');
            }
        }
        JSONObject d = new JSONObject(json.toString());
        JSONObject empresa = d.optJSONObject("empresa");
        empresaCodigo = empresa == null ? 1 : empresa.optLong("codigo", 1);
        empresaNome = empresa == null ? "" : empresa.optString("nome");
        long max = 0;
        for (JSONObject o : objs(d, "cidades")) {
            City c = new City();
            c.id = o.optLong("id");
            c.nome = o.optString("nome");
            c.pais = o.optString("pais");
            c.sigla = o.optString("sigla");
            cidades.put(c.id, c);
        }
        for (JSONObject o : objs(d, "tiposComida")) {
            Tipo t = tipo(o);
            tiposComida.put(t.id, t);
        }
        for (JSONObject o : objs(d, "tiposItemMenu")) {
            Tipo t = tipo(o);
            tiposItem.put(t.id, t);
        }
        for (JSONObject o : objs(d, "categoriasMenu")) {
            Categoria c = new Categoria();
            c.id = o.optLong("id");
            c.titulo = o.optString("titulo");
            c.mnemonico = o.optString("codigoMnemonico");
            c.ordem = o.optInt("ordem");
            categorias.put(c.id, c);
        }
        for (JSONObject o : objs(d, "estabelecimentos")) {
            Estab e = new Estab();
            e.id = o.optLong("id");
            e.nome = o.optString("nome");
            e.tipo = o.optString("tipo");
            e.tipoComida = o.optLong("tipoComida");
            e.cidade = o.optLong("cidade");
            e.endereco = o.optString("endereco");
            e.bairro = o.optString("bairro");
            e.ocasiao = o.optString("ocasiao");
            e.telefone = o.optString("telefone");
            e.latitude = o.optString("latitude");
            e.longitude = o.optString("longitude");
            e.faixaPreco = o.optString("faixaPreco");
            e.nota = o.optDouble("nota", 0);
            e.cor = o.optString("cor", "#C0392B");
            e.reservavel = o.optBoolean("reservavel");
            e.diasReserva = o.optInt("diasReserva", 14);
            for (Object h : list(o, "horasReserva")) {
                e.horasReserva.add(h.toString());
            }
            for (Object day : list(o, "fechadoDiasSemana")) {
                e.fechado.add(((Number) day).intValue());
            }
            JSONObject mapa = o.optJSONObject("mapa");
            if (mapa != null) {
                e.mapa = mapa.optLong("id");
                e.nomeMapa = mapa.optString("nome");
            }
            for (JSONObject m : objs(o, "mesas")) {
                Mesa mesa = new Mesa();
                mesa.numero = m.optString("numero");
                mesa.lugares = m.optInt("lugares");
                e.mesas.add(mesa);
            }
            for (JSONObject h : objs(o, "horarios")) {
                Horario horario = new Horario();
                for (Object day : list(h, "dias")) {
                    horario.dias.add(((Number) day).intValue());
                }
                horario.inicio = h.optInt("inicio");
                horario.fim = h.optInt("fim");
                e.horarios.add(horario);
            }
            for (JSONObject h : objs(o, "dicas")) {
                Dica dica = new Dica();
                dica.tipo = h.optString("tipo");
                dica.texto = h.optString("texto");
                dica.item = h.optLong("item");
                e.dicas.add(dica);
            }
            estabs.put(e.id, e);
        }
        for (JSONObject o : objs(d, "itensMenu")) {
            Item i = new Item();
            i.id = o.optLong("id");
            i.estab = o.optLong("estabelecimento");
            i.categoria = o.optLong("categoria");
            i.tipo = o.optLong("tipoItemMenu");
            i.titulo = o.optString("titulo");
            i.descricao = o.optString("descricao");
            i.preco = o.optString("preco");
            i.ativo = o.optBoolean("ativo", true);
            i.destaque = o.optBoolean("destaque");
            itens.put(i.id, i);
            max = Math.max(max, i.id);
        }
        List<JSONObject> seedUsers = objs(d, "usuarios");
        for (JSONObject o : seedUsers) {
            User u = new User();
            u.id = o.optLong("id");
            u.login = o.optString("login");
            u.senha = o.optString("senha");
            u.nome = o.optString("nome");
            u.sobrenome = o.optString("sobrenome");
            u.email = o.optString("email");
            u.perfil = o.optString("perfil", "usuario");
            u.sexo = o.optString("sexo", null);
            u.dataNascimento = o.optString("dataNascimento", null);
            u.telefone = o.optString("telefone", null);
            u.facebookId = o.optString("facebookId", null);
            u.restaurante = o.optLong("restaurante");
            u.registro = o.optLong("registro");
            u.ultimaVisualizacao = o.optLong("ultimaVisualizacao");
            for (Object id : list(o, "estabelecimentosSeguindo")) {
                u.estabSeguindo.add(((Number) id).longValue());
            }
            for (Object id : list(o, "favoritos")) {
                u.favoritos.add(((Number) id).longValue());
            }
            for (Object id : list(o, "postsSalvos")) {
                u.salvos.put(((Number) id).longValue(), u.registro);
            }
            users.put(u.id, u);
            max = Math.max(max, u.id);
        }
        for (JSONObject o : seedUsers) {
            for (Object login : list(o, "seguindo")) {
                users.get(o.optLong("id")).seguindo.add(userByLogin(login.toString()).id);
            }
        }
        List<Object[]> timeline = new ArrayList<>();
        for (JSONObject o : objs(d, "fotos")) {
            Foto f = new Foto();
            f.id = o.optLong("id");
            f.user = userByLogin(o.optString("usuario")).id;
            f.item = o.optLong("item");
            f.legenda = o.optString("legenda");
            for (Object login : list(o, "likes")) {
                likes(f.id).add(userByLogin(login.toString()).id);
            }
            fotos.put(f.id, f);
            timeline.add(new Object[]{o.optLong("data"), f});
            max = Math.max(max, f.id);
        }
        for (JSONObject o : objs(d, "postsLivres")) {
            Post p = new Post();
            p.id = o.optLong("id");
            p.estab = o.optLong("estabelecimento");
            p.publicador = userByLogin(o.optString("publicador")).id;
            p.texto = o.optString("texto");
            posts.put(p.id, p);
            timeline.add(new Object[]{o.optLong("data"), p});
            max = Math.max(max, p.id);
        }
        for (JSONObject o : objs(d, "estadosItemMenu")) {
            long user = userByLogin(o.optString("usuario")).id;
            for (String kind : new String[]{"jaProvei", "quero", "favorito"}) {
                for (Object item : list(o, kind)) {
                    marcados(kind, ((Number) item).longValue()).add(user);
                }
            }
        }
        // Images get ids in the order of their dates, so the feed's paging by image id follows time.
        timeline.sort(Comparator.comparingLong(entry -> (Long) entry[0]));
        nextId = 5001;
        for (Object[] entry : timeline) {
            long data = (Long) entry[0];
            if (entry[1] instanceof Foto) {
                Foto f = (Foto) entry[1];
                f.img = img(BASE + "/img/foto/" + f.id + ".png", data);
            } else {
                Post p = (Post) entry[1];
                p.img = img(BASE + "/img/post/" + p.id + ".png", data);
            }
        }
        for (Estab e : estabs.values()) {
            e.avatar = img(BASE + "/img/estabelecimento/" + e.id + "-avatar.png", 1690000000000L);
            e.capa = img(BASE + "/img/estabelecimento/" + e.id + "-capa.png", 1690000000000L);
        }
        for (User u : users.values()) {
            u.avatar = img(BASE + "/img/avatar/" + u.login + ".png", u.registro);
        }
        for (JSONObject o : objs(d, "notificacoes")) {
            Notif n = new Notif();
            n.id = o.optLong("id");
            n.para = userByLogin(o.optString("para")).id;
            User de = userByLogin(o.optString("de"));
            n.de = de == null ? 0 : de.id;
            n.tipo = o.optString("tipo");
            n.foto = o.optLong("foto");
            n.entidade = n.foto != 0 ? n.foto : n.de;
            n.data = o.optLong("data");
            notifs.add(n);
            max = Math.max(max, n.id);
        }
        for (JSONObject o : objs(d, "reservas")) {
            Reserva r = new Reserva();
            r.codigo = o.optLong("codigo");
            r.user = userByLogin(o.optString("usuario")).id;
            r.estab = o.optLong("estabelecimento");
            r.data = LocalDate.now().plusDays(o.optInt("dia")).format(DIA);
            r.hora = o.optString("hora");
            r.pessoas = o.optInt("pessoas");
            r.mesas = o.optString("mesas");
            r.status = o.optString("status", "CONFIRMADA");
            reservas.put(r.codigo, r);
            max = Math.max(max, r.codigo);
        }
        for (JSONObject o : objs(d, "badges")) {
            Badge b = new Badge();
            b.nome = o.optString("nome");
            b.cor = o.optString("cor");
            b.contar = o.optString("contar", "fotos");
            b.tipoEstabelecimento = o.optString("tipoEstabelecimento", null);
            b.tipoItemMenu = o.optLong("tipoItemMenu");
            b.total = o.optInt("total");
            badges.add(b);
        }
        nextId = Math.max(nextId, max) / 10000 * 10000 + 10000;
    }

    private static Tipo tipo(JSONObject o) {
        Tipo t = new Tipo();
        t.id = o.optLong("id");
        t.nome = o.optString("nome");
        t.legenda = o.optString("legenda");
        t.secao = o.optString("secao");
        t.tipoEstabelecimento = o.optString("tipoEstabelecimento");
        return t;
    }

    private static List<JSONObject> objs(JSONObject o, String key) {
        List<JSONObject> out = new ArrayList<>();
        for (Object element : list(o, key)) {
            out.add((JSONObject) element);
        }
        return out;
    }

    private static List<Object> list(JSONObject o, String key) {
        List<Object> out = new ArrayList<>();
        JSONArray array = o.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.opt(i));
        }
        return out;
    }

    // ---- ids, time, sessions ----

    long newId() {
        return nextId++;
    }

    /** Current time in ms, strictly increasing so that new records keep their order. */
    long now() {
        lastNow = Math.max(lastNow + 1, System.currentTimeMillis());
        return lastNow;
    }

    Img img(String url, long data) {
        Img i = new Img();
        i.id = newId();
        i.url = url;
        i.data = data;
        return i;
    }

    /** A new session id: 32 upper-case hex digits starting with a letter, so it never reads as a number. */
    String newSession(User u) {
        StringBuilder s = new StringBuilder();
        s.append("ABCDEF".charAt(random.nextInt(6)));
        while (s.length() < 32) {
            s.append("0123456789ABCDEF".charAt(random.nextInt(16)));
        }
        sessions.put(s.toString(), u.id);
        return s.toString();
    }

    User userBySession(String session) {
        Long id = session == null ? null : sessions.get(session);
        return id == null ? null : users.get(id);
    }

    User userByLogin(String login) {
        for (User u : users.values()) {
            if (u.login.equalsIgnoreCase(login.trim())) {
                return u;
            }
        }
        return null;
    }

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    /** The Facebook stand-in's access tokens are "fbtoken-" + the Facebook id. */
    static String facebookId(String token) {
        String t = token.trim();
        return t.startsWith("fbtoken-") ? t.substring("fbtoken-".length()) : t;
    }

    User userByFacebook(String token) {
        String id = facebookId(token);
        for (User u : users.values()) {
            if (id.equals(u.facebookId)) {
                return u;
            }
        }
        return null;
    }

    User userByLoginOrId(String value) {
        User u = userByLogin(value);
        if (u == null) {
            try {
                u = users.get(Long.parseLong(value.trim()));
            } catch (NumberFormatException ignored) {
                // not an id either
            }
        }
        return u;
    }

    // ---- likes and marks ----

    Set<Long> likes(long id) {
        return likes.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    int likeCount(long id) {
        Set<Long> set = likes.get(id);
        return set == null ? 0 : set.size();
    }

    boolean liked(long id, User v) {
        Set<Long> set = likes.get(id);
        return v != null && set != null && set.contains(v.id);
    }

    Set<Long> marcados(String kind, long item) {
        return marcas.computeIfAbsent(kind, k -> new HashMap<>()).computeIfAbsent(item, k -> new LinkedHashSet<>());
    }

    boolean marcado(String kind, long item, User v) {
        return v != null && marcados(kind, item).contains(v.id);
    }

    // ---- photos ----

    /** Photos that pass the filter, newest first. */
    List<Foto> fotos(Predicate<Foto> filter) {
        List<Foto> out = new ArrayList<>();
        for (Foto f : fotos.values()) {
            if (filter.test(f)) {
                out.add(f);
            }
        }
        out.sort((x, y) -> Long.compare(y.img.id, x.img.id));
        return out;
    }

    Estab estabOf(Foto f) {
        return estabs.get(itens.get(f.item).estab);
    }

    /** The item's photo with most likes (the newest among equals), or null. */
    Foto topFoto(long item) {
        Foto best = null;
        for (Foto f : fotos(x -> x.item == item)) {
            if (best == null || likeCount(f.id) > likeCount(best.id)) {
                best = f;
            }
        }
        return best;
    }

    /** A menu item by its code, or the item of the photo with that code (the app sends either). */
    Item itemByCode(long code) {
        Item i = itens.get(code);
        if (i == null && fotos.containsKey(code)) {
            i = itens.get(fotos.get(code).item);
        }
        return i;
    }

    // ---- points, ranking, kingdoms, badges ----

    /** 10 points per photo plus one per like it got; cidade 0 counts every city. */
    long pontos(User u, long cidade) {
        long total = 0;
        for (Foto f : fotos.values()) {
            if (f.user == u.id && (cidade == 0 || estabOf(f).cidade == cidade)) {
                total += 10 + likeCount(f.id);
            }
        }
        return total;
    }

    List<User> ranking(long cidade) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) {
            if ("usuario".equals(u.perfil)) {
                out.add(u);
            }
        }
        out.sort((x, y) -> {
            int c = Long.compare(pontos(y, cidade), pontos(x, cidade));
            return c != 0 ? c : Long.compare(x.id, y.id);
        });
        return out;
    }

    long posicao(User u, long cidade) {
        return ranking(cidade).indexOf(u) + 1;
    }

    /** The king of a place: the first user to have more photos of it than the king before. */
    User rei(Estab e) {
        Map<Long, Integer> count = new HashMap<>();
        long king = 0;
        List<Foto> list = fotos(f -> estabOf(f) == e);
        for (int i = list.size() - 1; i >= 0; i--) {
            long user = list.get(i).user;
            int n = count.merge(user, 1, Integer::sum);
            if (king == 0 || (user != king && n > count.get(king))) {
                king = user;
            }
        }
        return users.get(king);
    }

    List<Estab> reinos(User u) {
        List<Estab> out = new ArrayList<>();
        for (Estab e : estabs.values()) {
            if (rei(e) == u) {
                out.add(e);
            }
        }
        return out;
    }

    /** How far the user got in a badge: photos (or distinct places) matching its filter. */
    int progresso(Badge b, User u) {
        Set<Long> places = new HashSet<>();
        int photos = 0;
        for (Foto f : fotos.values()) {
            Item i = itens.get(f.item);
            Estab e = estabs.get(i.estab);
            if (f.user == u.id && (b.tipoItemMenu == 0 || i.tipo == b.tipoItemMenu)
                    && (b.tipoEstabelecimento == null || b.tipoEstabelecimento.equals(e.tipo))) {
                photos++;
                places.add(e.id);
            }
        }
        return "estabelecimentos".equals(b.contar) ? places.size() : photos;
    }

    int badgesGanhos(User u) {
        int n = 0;
        for (Badge b : badges) {
            if (progresso(b, u) >= b.total) {
                n++;
            }
        }
        return n;
    }

    List<User> seguidores(User u) {
        List<User> out = new ArrayList<>();
        for (User other : users.values()) {
            if (other.seguindo.contains(u.id)) {
                out.add(other);
            }
        }
        return out;
    }

    List<User> usersById(Iterable<Long> ids) {
        List<User> out = new ArrayList<>();
        for (Long id : ids) {
            if (users.containsKey(id)) {
                out.add(users.get(id));
            }
        }
        return out;
    }

    // ---- notifications ----

    /** Records a notification for para, by de (none when para is missing, or likes / follows itself). */
    Notif notificar(User para, User de, String tipo, long foto, long entidade) {
        if (para == null || (de != null && de.id == para.id && ("LIKE".equals(tipo) || "FOLLOW".equals(tipo)))) {
            return null;
        }
        Notif n = new Notif();
        n.id = newId();
        n.para = para.id;
        n.de = de == null ? 0 : de.id;
        n.tipo = tipo;
        n.foto = foto;
        n.entidade = entidade;
        n.data = now();
        notifs.add(n);
        return n;
    }

    // ---- text ----

    /** Lower case without accents, for searches. */
    static String norm(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, page) * size;
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }
}
