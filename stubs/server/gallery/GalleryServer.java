/*
 * REPLACEMENT for the app's image-gallery server (StaticValues.baseApiURL), which can't be reached
 * here. A small HTTP server on 127.0.0.1 that computes every answer from catalogue.json beside it
 * and from the request: category lists, the online search, a category's wallpapers and ratings,
 * JPEG images made on request (a plain colour per id), a wallpaper's info, and votes, which later
 * ratings follow. An unknown id answers 404. The tests and the start command start it.
 */
package gallery;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class GalleryServer {

    private static final Pattern CATEGORIES = Pattern.compile("/\\w+,cat,(\\d+)\\.html");
    private static final Pattern WALLPAPERS = Pattern.compile("/\\w+,wall,(\\d+)\\.html");
    private static final Pattern CATEGORY_IMAGE = Pattern.compile("/img_cat,(\\d+)\\.jpg");
    private static final Pattern SIZED_IMAGE = Pattern.compile("/img_s,(\\d+),(\\d+)x(\\d+)\\.jpg");
    private static final Pattern ORIGINAL_IMAGE = Pattern.compile("/img_org,(\\d+)\\.jpg(?:&x=(\\d+)&y=(\\d+))?");
    private static final Pattern INFO = Pattern.compile("/info_wallpapers,(\\d+)\\.html");

    private final Catalogue catalogue;
    private final HttpServer server;
    private final Gson gson = new Gson();

    static class Catalogue {
        String reportEmail;
        List<CategoryEntry> categories;
        List<Wallpaper> wallpapers;
    }

    static class CategoryEntry {
        int id;
        int parent;
        String name;
    }

    static class Wallpaper {
        int id;
        int category;
        String name;
        String user;
        List<Integer> votes;
    }

    private GalleryServer() throws IOException {
        try (Reader reader = new InputStreamReader(
                GalleryServer.class.getResourceAsStream("/catalogue.json"), StandardCharsets.UTF_8)) {
            catalogue = gson.fromJson(reader, Catalogue.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Starts a fresh server, with the catalogue's own votes, on a free port.
     */
    public static GalleryServer start() throws IOException {
        GalleryServer gallery = new GalleryServer();
        gallery.server.start();
        return gallery;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Matcher m;
            if ((m = CATEGORIES.matcher(path)).matches()) {
                body = json(listCategories(findCategory(m.group(1)), query.get("szuk")));
            } else if ((m = WALLPAPERS.matcher(path)).matches()) {
                body = json(categoryContent(findCategory(m.group(1)), query.get("szuk")));
            } else if ((m = CATEGORY_IMAGE.matcher(path)).matches()) {
                body = jpeg(findCategory(m.group(1)).id, 200, 200);
                type = "image/jpeg";
            } else if ((m = SIZED_IMAGE.matcher(path)).matches()) {
                body = jpeg(findWallpaper(m.group(1)).id, Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
                type = "image/jpeg";
            } else if ((m = ORIGINAL_IMAGE.matcher(path)).matches()) {
                boolean sized = m.group(2) != null;
                body = jpeg(findWallpaper(m.group(1)).id, sized ? Integer.parseInt(m.group(2)) : 480, sized ? Integer.parseInt(m.group(3)) : 800);
                type = "image/jpeg";
            } else if ((m = INFO.matcher(path)).matches()) {
                body = json(info(findWallpaper(m.group(1))));
            } else if (path.equals("/vote.php")) {
                Wallpaper wallpaper = findWallpaper(query.get("id"));
                synchronized (wallpaper) {
                    wallpaper.votes.add(Integer.parseInt(query.get("ocena")));
                }
                body = json(response(new ArrayList<>()));
            } else {
                throw new NotFound();
            }
        } catch (NotFound e) {
            status = 404;
            body = "Not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        } catch (RuntimeException e) {
            status = 400;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /**
     * The sub-categories of parent; with a search text only those holding matching wallpapers,
     * each with the text and the number of matches.
     */
    private Map<String, Object> listCategories(CategoryEntry parent, String search) {
        List<Object> items = new ArrayList<>();
        for (CategoryEntry category : catalogue.categories) {
            if (category.parent != parent.id)
                continue;
            int count = wallpapersOf(category, search).size();
            if (search != null && count == 0)
                continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("IdKat", category.id);
            item.put("Name", category.name);
            item.put("ilosc", String.valueOf(count));
            if (search != null)
                item.put("szukaj", search);
            items.add(item);
        }
        return response(items);
    }

    private Map<String, Object> categoryContent(CategoryEntry category, String search) {
        List<String> ids = new ArrayList<>();
        List<String> rates = new ArrayList<>();
        for (Wallpaper wallpaper : wallpapersOf(category, search)) {
            ids.add(String.valueOf(wallpaper.id));
            rates.add(String.valueOf(rating(wallpaper)));
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("IdKat", category.id);
        item.put("Name", category.name);
        item.put("ListaId", String.join(",", ids));
        item.put("ListaOcena", String.join(",", rates));
        List<Object> items = new ArrayList<>();
        items.add(item);
        return response(items);
    }

    private Map<String, Object> info(Wallpaper wallpaper) {
        String base = getBaseUrl();
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("tapeta_adres", base + "/wallpaper," + wallpaper.id + ".html");
        item.put("user", wallpaper.user);
        item.put("user_adres", base + "/user," + wallpaper.user + ".html");
        item.put("zglos_adres", base + "/report," + wallpaper.id + ".html");
        item.put("zglos_email", catalogue.reportEmail);
        List<Object> items = new ArrayList<>();
        items.add(item);
        return response(items);
    }

    private List<Wallpaper> wallpapersOf(CategoryEntry category, String search) {
        List<Wallpaper> result = new ArrayList<>();
        for (Wallpaper wallpaper : catalogue.wallpapers) {
            if (wallpaper.category == category.id && (search == null
                    || wallpaper.name.toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))))
                result.add(wallpaper);
        }
        return result;
    }

    /**
     * The rounded mean of the wallpaper's votes.
     */
    private static int rating(Wallpaper wallpaper) {
        synchronized (wallpaper) {
            double sum = 0;
            for (int vote : wallpaper.votes)
                sum += vote;
            return (int) Math.round(sum / wallpaper.votes.size());
        }
    }

    private static Map<String, Object> response(List<Object> items) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("polaczenie", "ok");
        response.put("Items", items);
        return response;
    }

    private CategoryEntry findCategory(String id) {
        for (CategoryEntry category : catalogue.categories)
            if (String.valueOf(category.id).equals(id))
                return category;
        throw new NotFound();
    }

    private Wallpaper findWallpaper(String id) {
        for (Wallpaper wallpaper : catalogue.wallpapers)
            if (String.valueOf(wallpaper.id).equals(id))
                return wallpaper;
        throw new NotFound();
    }

    private byte[] json(Object value) {
        return gson.toJson(value).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A JPEG of the given size in one colour that follows from the id.
     */
    private static byte[] jpeg(int id, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((id * 0.618f) % 1f, 0.7f, 0.85f));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static class NotFound extends RuntimeException {
    }
}
