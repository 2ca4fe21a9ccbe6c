// Stand-in for the app's backend: places, what-to-eat and search lists, map search, bookings, cities and menu
// categories, and the image addresses (ENDPOINTS.md areas D, F and J, and section 5).
package stubserver;

import static stubserver.StubServer.a;
import static stubserver.StubServer.erro;
import static stubserver.StubServer.o;
import static stubserver.StubServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

final class PlacesApi {

    private PlacesApi() {
    }

    static void register(StubServer srv, Store s, Views v) {
        StubServer.Handler image = r -> StubServer.png(r.path + r.params);
        srv.on("/img/", true, image);
        srv.on("/rest/Imagem/consultar", true, image);
        srv.on("/rest/info.Cidade/consultarBanner", true, image);
        srv.on("/rest/mapa.Mapa/gerarJpg", true, image);

        srv.on("/rest/info.Cidade/listar", false, r -> {
            JSONArray out = new JSONArray();
            for (Store.City c : s.cidades.values()) {
                out.put(v.cidade(c));
            }
            return ok(out);
        });

        srv.on("/rest/info.CategoriaMenu/list", false, r -> {
            JSONArray out = new JSONArray();
            for (Store.Categoria c : s.categorias.values()) {
                out.put(v.categoria(c));
            }
            return ok(out);
        });

        srv.on("/rest/Restaurante/listarCategoriasMenu", false, r -> {
            Set<Long> used = new HashSet<>();
            for (Store.Item i : s.itens.values()) {
                if (i.estab == r.l("codigo") && i.ativo) {
                    used.add(i.categoria);
                }
            }
            JSONArray out = new JSONArray();
            for (Store.Categoria c : sorted(s.categorias.values(), Comparator.comparingInt(c -> c.ordem))) {
                if (used.contains(c.id)) {
                    out.put(v.categoria(c));
                }
            }
            return ok(out);
        });

        // ---- what to eat, where to eat, search ----

        srv.on("/rest/info.TipoItemMenu/listarComFotos", true, r -> {
            // Sections of menu item types; each type lists the city's items that have photos, most liked first.
            long cidade = r.l("codigoCidade");
            Map<String, JSONArray> secoes = new LinkedHashMap<>();
            for (Store.Tipo t : s.tiposItem.values()) {
                List<Store.Item> list = new ArrayList<>();
                for (Store.Item i : s.itens.values()) {
                    if (i.tipo == t.id && i.ativo && s.topFoto(i.id) != null
                            && (cidade == 0 || s.estabs.get(i.estab).cidade == cidade)) {
                        list.add(i);
                    }
                }
                if (list.isEmpty()) {
                    continue;
                }
                list.sort((x, y) -> Integer.compare(likes(s, y), likes(s, x)));
                JSONArray itens = new JSONArray();
                for (Store.Item i : list) {
                    itens.put(v.item(i, r.user, false));
                }
                String icone = Store.BASE + "/img/tipo/" + t.id + ".png";
                JSONObject iconeJson = o("id", t.id, "nome", t.id + ".png", "highResUrl", icone, "mediumResUrl", icone, "lowResUrl", icone);
                secoes.computeIfAbsent(t.secao, k -> new JSONArray()).put(o("id", t.id, "codigo", t.id, "nome", t.nome,
                        "legenda", t.legenda, "itensMenu", itens, "iconesIOS", new JSONArray().put(iconeJson)));
            }
            JSONArray out = new JSONArray();
            for (Map.Entry<String, JSONArray> secao : secoes.entrySet()) {
                int n = out.length() + 1;
                out.put(o("id", n, "codigo", n, "nome", secao.getKey(), "lista", secao.getKey(), "legenda", "",
                        "ordenacao", n, "tiposItemMenu", secao.getValue()));
            }
            return ok(out);
        });

        srv.on("/rest/GuiaEstabelecimento/listarEstabelecimentosAtivosComFotosSimplificado", true, r -> {
            // One group per kind of food, each with its places in the short list form.
            JSONArray out = new JSONArray();
            for (Map.Entry<String, List<Store.Estab>> group : groups(s, r, e -> s.tiposComida.get(e.tipoComida).nome).entrySet()) {
                JSONArray list = new JSONArray();
                for (Store.Estab e : group.getValue()) {
                    list.put(v.estabLista(e));
                }
                out.put(o("id", out.length() + 1, "nome", group.getKey(), "ordenacao", out.length() + 1, "estabelecimentos", list));
            }
            return ok(out);
        });

        srv.on("/rest/GuiaEstabelecimento/procurarEstabelecimentosComGuiasSimplificado", true, r -> {
            // Guides: by kind of food (RESTAURANTE), occasion (COMIDINHA), neighbourhood (BAR) or kind of place (TODOS).
            String tipo = r.p("tipoEstabelecimento");
            Function<Store.Estab, String> key = "COMIDINHA".equals(tipo) ? e -> e.ocasiao
                    : "BAR".equals(tipo) ? e -> e.bairro
                    : "RESTAURANTE".equals(tipo) ? e -> s.tiposComida.get(e.tipoComida).nome
                    : e -> "RESTAURANTE".equals(e.tipo) ? "Restaurantes" : "BAR".equals(e.tipo) ? "Bares" : "Comidinhas";
            JSONArray out = new JSONArray();
            for (Map.Entry<String, List<Store.Estab>> group : groups(s, r, key).entrySet()) {
                JSONArray list = new JSONArray();
                for (Store.Estab e : group.getValue()) {
                    list.put(v.estab(e, r.user));
                }
                int n = out.length() + 1;
                out.put(o("id", n, "codigo", n, "nome", group.getKey(), "lista", group.getKey(), "ordenacao", n,
                        "cor", group.getValue().get(0).cor, "iconeAndroid", Store.BASE + "/img/guia/" + n + ".png",
                        "iconeIOS", Store.BASE + "/img/guia/" + n + ".png", "tiposItemMenu", "",
                        "codigoCidade", r.p("codigoCidade"), "estabelecimentos", list));
            }
            return ok(out);
        });

        srv.on("/rest/GuiaEstabelecimento/procurarEstabelecimentosComGuiasSimplificadoSemTrending", false, r -> {
            List<Store.Estab> list = new ArrayList<>();
            for (List<Store.Estab> group : groups(s, r, e -> "").values()) {
                list.addAll(group);
            }
            list.sort(Comparator.comparing(e -> Store.norm(e.nome)));
            return estabs(v, r, list);
        });

        srv.on("/rest/reserva.SistemaManutencao/listarEstabelecimentosDentroDasCoordenadas", false, r -> {
            double lat1 = num(r.p("latitudeMin")), lat2 = num(r.p("latitudeMax"));
            double lon1 = num(r.p("longitudeMin")), lon2 = num(r.p("longitudeMax"));
            List<Store.Estab> list = new ArrayList<>();
            for (Store.Estab e : s.estabs.values()) {
                double lat = num(e.latitude), lon = num(e.longitude);
                if (lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2) && lon >= Math.min(lon1, lon2) && lon <= Math.max(lon1, lon2)) {
                    list.add(e);
                }
            }
            return estabs(v, r, list);
        });

        // ---- one establishment ----

        srv.on("/rest/GuiaEstabelecimento/obterDadosCompletosEstabelecimento", false, r -> {
            Store.Estab e = s.estabs.get(r.l("codigoEstabelecimento"));
            return e == null ? erro("Estabelecimento não encontrado.") : ok(new JSONArray().put(v.estab(e, r.user)));
        });

        srv.on("/rest/cliente.Usuario/jaEstaNosFavoritos", false, r -> ok(r.user.favoritos.contains(r.l("restauranteTempId"))));
        srv.on("/rest/cliente.Usuario/jaEstaSeguindo", false, r -> ok(r.user.estabSeguindo.contains(r.l("restauranteTempId"))));
        srv.on("/rest/cliente.Usuario/adicionarOuRemoverDosFavoritos", false, r -> toggle(s, r.user.favoritos, r.l("restauranteTempId")));
        srv.on("/rest/cliente.Usuario/adicionarOuRemoverRestauranteSeguindo", false,
                r -> toggle(s, r.user.estabSeguindo, r.l("restauranteTempId")));

        srv.on("/rest/info.RecomendacaoRestaurante/listarPorRestaurante", false, r -> {
            Store.Estab e = s.estabs.get(r.l("codigoEstabelecimento"));
            if (e == null) {
                return erro("Estabelecimento não encontrado.");
            }
            JSONArray out = new JSONArray();
            for (Store.Dica d : e.dicas) {
                Store.Item i = s.itens.get(d.item);
                out.put(o("tipo", d.tipo, "recomendacao", d.texto, "itemMenu", i == null ? null : v.item(i, r.user, false)));
            }
            return ok(out);
        });

        // ---- bookings ----

        srv.on("/rest/Restaurante/procurar", false, r -> {
            List<Store.Estab> list = new ArrayList<>();
            for (Store.Estab e : s.estabs.values()) {
                if (e.reservavel) {
                    list.add(e);
                }
            }
            return estabs(v, r, list);
        });

        srv.on("/rest/Restaurante/listarDiasDisponiveisParaReservasDatepickerBarraReservas", false, r -> {
            Store.Estab e = s.estabs.get(r.l("codigo"));
            if (e == null || !e.reservavel) {
                return erro("Estabelecimento sem reservas.");
            }
            JSONArray out = new JSONArray();
            for (int k = 0; k < e.diasReserva; k++) {
                LocalDate day = LocalDate.now().plusDays(k);
                boolean livre = false;
                for (String h : e.horasReserva) {
                    livre |= aberto(e, day.format(Store.DIA), hora(h)) && !livres(s, e, day.format(Store.DIA), hora(h)).isEmpty();
                }
                out.put(o("dataContraria", day.format(Store.DIA), "data", day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                        "cssClass", livre ? "disponivel" : "indisponivel"));
            }
            return ok(out);
        });

        srv.on("/rest/reserva.ControleHorario/horasDisponiveisBarraReservas", false, r -> {
            Store.Estab e = s.estabs.get(r.l("codigoRestaurante"));
            String dia = dia(r.p("diaDesejado"));
            if (e == null || dia.isEmpty()) {
                return erro("Dados da reserva inválidos.");
            }
            JSONArray out = new JSONArray();
            for (String h : e.horasReserva) {
                boolean livre = aberto(e, dia, hora(h)) && !livres(s, e, dia, hora(h)).isEmpty();
                out.put(o("horario", hora(h).replace(":", ""), "disponivel", livre));
            }
            return ok(out);
        });

        srv.on("/rest/reserva.ControleHorario/listarNumerosPessoasDisponiveis", false, r -> {
            Store.Estab e = s.estabs.get(r.l("codigoRestaurante"));
            String dia = dia(r.p("diaDesejado")), hora = hora(r.p("horaDesejada"));
            if (e == null || dia.isEmpty() || hora.isEmpty()) {
                return erro("Dados da reserva inválidos.");
            }
            int max = 0;
            for (int n = 1; n <= 20; n++) {
                if (!grupos(e, livres(s, e, dia, hora), n).isEmpty()) {
                    max = n;
                }
            }
            JSONArray out = new JSONArray();
            for (int n = 1; n <= max; n++) {
                out.put(String.valueOf(n));
            }
            return ok(out);
        });

        srv.on("/rest/reserva.ControleHorario/mesasDisponiveisAgrupadas", false, r -> {
            Store.Estab e = s.estabs.get(r.l("codigoRestaurante"));
            String dia = dia(r.p("diaDesejado")), hora = hora(r.p("horaDesejada"));
            if (e == null || dia.isEmpty() || hora.isEmpty()) {
                return erro("Dados da reserva inválidos.");
            }
            // A place without a floor map offers no table to choose: it seats the party itself.
            return ok(e.mapa == 0 ? new JSONArray() : a(grupos(e, livres(s, e, dia, hora), r.i("numeroPessoas", 1))));
        });

        srv.on("/rest/mapa.Mapa/listarMapasEMesasDisponiveisAgrupadas", false, r -> {
            Store.Estab e = s.estabs.get(r.l("restaurante_codigo"));
            String dia = dia(r.p("diaDesejado")), hora = hora(r.p("horaDesejada"));
            if (e == null || e.mapa == 0 || dia.isEmpty() || hora.isEmpty()) {
                return erro("Dados da reserva inválidos.");
            }
            List<String> grupos = grupos(e, livres(s, e, dia, hora), r.i("numeroPessoas", 1));
            return ok(new JSONArray().put(o("id", e.mapa, "nome", e.nomeMapa, "codigoRestaurante", e.id,
                    "diaDesejado", r.p("diaDesejado"), "horaDesejada", r.p("horaDesejada"), "numeroPessoas", r.p("numeroPessoas"),
                    "numeroMesa", String.join(",", grupos), "mesasVazias", true)));
        });

        srv.on("/rest/reserva.Reserva/registrarReservaOnline", false,
                r -> reservar(s, r, r.l("codigoRestaurante"), r.p("mesasEscolhidas")));

        srv.on("/rest/reserva.ControleHorario/verificarDisponibilidadeRSM", false, r -> {
            Store.Estab e = s.estabs.get(r.l("codigoRestaurante"));
            String dia = dia(r.p("data")), hora = hora(r.p("hora"));
            if (e == null || dia.isEmpty() || hora.isEmpty() || !aberto(e, dia, hora)
                    || grupos(e, livres(s, e, dia, hora), r.i("numeroPessoas", 1)).isEmpty()) {
                return erro("Não há mesas disponíveis para este horário.");
            }
            return ok();
        });

        srv.on("/rest/reserva.Reserva/registrarUsuarioLogado", false, r -> reservar(s, r, r.l("restaurante_codigo"), null));

        srv.on("/rest/reserva.Reserva/confirmarPreReserva", false, r -> {
            Store.Reserva res = s.reservas.get(r.l("codigo"));
            if (res == null || res.user != r.user.id || !"PRE_RESERVA".equals(res.status)) {
                return erro("Reserva não encontrada.");
            }
            res.status = "CONFIRMADA";
            res.telefone = r.p("numTelefoneContato");
            res.restricoes = r.p("restricoesCliente");
            s.notificar(r.user, null, "RESERVA_FEITA", 0, res.codigo);
            for (Store.User manager : s.users.values()) {
                if (manager.restaurante == res.estab) {
                    s.notificar(manager, r.user, "RESERVA_FEITA", 0, res.codigo);
                }
            }
            return ok();
        });

        srv.on("/rest/reserva.Reserva/listarPorCliente", false, r -> {
            Store.User u = s.userByLogin(r.p("login"));
            Store.User who = u == null || !("admin".equals(r.user.perfil)) ? r.user : u;
            List<Store.Reserva> list = new ArrayList<>();
            for (Store.Reserva res : s.reservas.values()) {
                if (res.user == who.id && !"PRE_RESERVA".equals(res.status)) {
                    list.add(res);
                }
            }
            list.sort((x, y) -> (y.data + y.hora).compareTo(x.data + x.hora));
            JSONArray out = new JSONArray();
            for (Store.Reserva res : list) {
                out.put(v.reserva(res));
            }
            return ok(out);
        });
    }

    private static int likes(Store s, Store.Item i) {
        Store.Foto top = s.topFoto(i.id);
        return top == null ? 0 : s.likeCount(top.id);
    }

    private static <T> List<T> sorted(java.util.Collection<T> values, Comparator<T> order) {
        List<T> list = new ArrayList<>(values);
        list.sort(order);
        return list;
    }

    /** The publish screen's type picker sends its labels rather than the kinds. */
    private static final Map<String, String> TIPOS = Map.of("Restaurantes", "RESTAURANTE", "Bares", "BAR", "Comidinhas", "COMIDINHA");

    /**
     * Places of the type asked (tipoEstabelecimento; TODOS and ATIVOS mean all), in the city asked
     * (codigoCidade; 0 or none means all) and matching textoProcura, grouped by the key, best rated first.
     */
    private static Map<String, List<Store.Estab>> groups(Store s, StubServer.Req r, Function<Store.Estab, String> key) {
        String tipo = TIPOS.getOrDefault(r.p("tipoEstabelecimento"), r.p("tipoEstabelecimento"));
        long cidade = r.l("codigoCidade");
        String text = Store.norm(r.p("textoProcura"));
        Map<String, List<Store.Estab>> out = new LinkedHashMap<>();
        for (Store.Estab e : sorted(s.estabs.values(), (x, y) -> Double.compare(y.nota, x.nota))) {
            String all = Store.norm(e.nome + " " + e.bairro + " " + e.ocasiao + " " + s.tiposComida.get(e.tipoComida).nome);
            boolean tipoOk = tipo.isEmpty() || "TODOS".equals(tipo) || "ATIVOS".equals(tipo) || tipo.equals(e.tipo);
            if (tipoOk && (cidade == 0 || e.cidade == cidade) && all.contains(text)) {
                out.computeIfAbsent(key.apply(e), k -> new ArrayList<>()).add(e);
            }
        }
        return out;
    }

    private static Object estabs(Views v, StubServer.Req r, List<Store.Estab> list) {
        JSONArray out = new JSONArray();
        for (Store.Estab e : list) {
            out.put(v.estab(e, r.user));
        }
        return ok(out);
    }

    private static Object toggle(Store s, Set<Long> set, long estab) {
        if (!s.estabs.containsKey(estab)) {
            return erro("Estabelecimento não encontrado.");
        }
        if (!set.remove(estab)) {
            set.add(estab);
        }
        return ok();
    }

    private static double num(String text) {
        try {
            return Double.parseDouble(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    // ---- booking helpers ----

    /** A day in any of the forms the app sends (yyyyMMdd, dd/MM/yyyy, yyyy-MM-dd) as yyyyMMdd; "" if unreadable. */
    static String dia(String text) {
        try {
            String[] parts = text.trim().split("[-/.]");
            LocalDate day;
            if (parts.length == 3) {
                day = parts[0].length() == 4 ? LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]))
                        : LocalDate.of(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[0]));
            } else {
                String d = text.replaceAll("\\D", "");
                day = Integer.parseInt(d.substring(0, 4)) > 1900 ? LocalDate.parse(d, Store.DIA)
                        : LocalDate.of(Integer.parseInt(d.substring(4, 8)), Integer.parseInt(d.substring(2, 4)), Integer.parseInt(d.substring(0, 2)));
            }
            return day.format(Store.DIA);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** An hour in any of the forms the app sends (HHmm, HH:mm) as HH:mm; "" if unreadable. */
    static String hora(String text) {
        String d = text.replaceAll("\\D", "");
        if (d.length() == 3) {
            d = "0" + d;
        }
        if (d.length() < 4) {
            return "";
        }
        return d.substring(0, 2) + ":" + d.substring(2, 4);
    }

    /** Bookable at that time: not a closed weekday and not in the past. */
    private static boolean aberto(Store.Estab e, String dia, String hora) {
        LocalDate day = LocalDate.parse(dia, Store.DIA);
        if (e.fechado.contains(day.getDayOfWeek().getValue()) || day.isBefore(LocalDate.now())) {
            return false;
        }
        return !day.equals(LocalDate.now()) || LocalTime.parse(hora).isAfter(LocalTime.now());
    }

    /** Tables not taken by a booking (pre-booked or confirmed) at that day and hour. */
    private static List<Store.Mesa> livres(Store s, Store.Estab e, String dia, String hora) {
        Set<String> taken = new HashSet<>();
        for (Store.Reserva r : s.reservas.values()) {
            if (r.estab == e.id && r.data.equals(dia) && r.hora.equals(hora) && !"CANCELADA".equals(r.status)) {
                taken.addAll(Arrays.asList(r.mesas.split("[+,]")));
            }
        }
        List<Store.Mesa> out = new ArrayList<>();
        for (Store.Mesa m : e.mesas) {
            if (!taken.contains(m.numero)) {
                out.add(m);
            }
        }
        return out;
    }

    /** Free tables that seat the party: single tables first (smallest first), then two neighbouring tables joined with "+". */
    private static List<String> grupos(Store.Estab e, List<Store.Mesa> livres, int pessoas) {
        List<Store.Mesa> singles = new ArrayList<>();
        for (Store.Mesa m : livres) {
            if (m.lugares >= pessoas) {
                singles.add(m);
            }
        }
        singles.sort(Comparator.comparingInt(m -> m.lugares));
        List<String> out = new ArrayList<>();
        for (Store.Mesa m : singles) {
            out.add(m.numero);
        }
        for (int k = 0; k + 1 < e.mesas.size(); k++) {
            Store.Mesa x = e.mesas.get(k), y = e.mesas.get(k + 1);
            if (livres.contains(x) && livres.contains(y) && x.lugares < pessoas && y.lugares < pessoas
                    && x.lugares + y.lugares >= pessoas) {
                out.add(x.numero + "+" + y.numero);
            }
        }
        return out;
    }

    /** Registers a pre-booking on the chosen tables (or the first that fit) and answers its code. */
    private static Object reservar(Store s, StubServer.Req r, long estab, String mesas) {
        Store.Estab e = s.estabs.get(estab);
        String dia = dia(r.p("data")), hora = hora(r.p("hora"));
        int pessoas = r.i("numeroPessoas", 0);
        if (e == null || !e.reservavel || dia.isEmpty() || hora.isEmpty() || pessoas < 1 || !aberto(e, dia, hora)) {
            return erro("Dados da reserva inválidos.");
        }
        List<String> grupos = grupos(e, livres(s, e, dia, hora), pessoas);
        String escolha = mesas == null ? (grupos.isEmpty() ? null : grupos.get(0)) : mesas.trim();
        if (escolha == null || !grupos.contains(escolha)) {
            return erro("Não há mesas disponíveis para este horário.");
        }
        Store.Reserva res = new Store.Reserva();
        res.codigo = s.newId();
        res.user = r.user.id;
        res.estab = e.id;
        res.data = dia;
        res.hora = hora;
        res.pessoas = pessoas;
        res.mesas = escolha;
        res.status = "PRE_RESERVA";
        s.reservas.put(res.codigo, res);
        return ok(new JSONArray().put(String.valueOf(res.codigo)));
    }
}
