// Stand-in for the image hosts and web pages the app links to, which can't be had here: airline
// logos, city and destination photos, agency logos, offer banners and country flags (each a small
// PNG of the asked size, coloured after what it shows), the privacy and terms pages, and the
// booking page Nomad trips link to.
package com.obnodex.stubserver;

import com.obnodex.stubserver.StubServer.Reply;
import com.obnodex.stubserver.StubServer.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class MediaService {

    private MediaService() {
    }

    private static final Pattern SIZE = Pattern.compile("(\\d+)(?:x(\\d+))?");

    static void register() {
        StubServer.route("GET", "/(?:images|cdn)/.+\\.(?:png|jpg)", (request, path) -> image(request));
        StubServer.route("GET", "/pages/(privacy|terms)\\.html", (request, path) -> page(path.group(1)));
        StubServer.route("GET", "/partner/nomad", (request, path) -> nomadBooking(request));
    }

    /** A PNG whose size is the first "<w>" or "<w>x<h>" folder of the path (64 otherwise, at most 512). */
    private static Reply image(Request request) {
        int width = 64;
        int height = 64;
        for (String part : request.path.split("/")) {
            Matcher size = SIZE.matcher(part);
            if (size.matches()) {
                width = Math.min(512, Math.max(1, Integer.parseInt(size.group(1))));
                height = size.group(2) == null ? width : Math.min(512, Math.max(1, Integer.parseInt(size.group(2))));
                break;
            }
        }
        int rgb = StubData.hash(request.path.replaceAll("/\\d+(x\\d+)?/", "/")) & 0xffffff;
        // Every path this route takes, .jpg included, gets a generated PNG in a single colour with
        // a lighter frame. The colour comes from a hash of the path with its size folder removed,
        // so a picture keeps its colour at every size. A real image host answers with the stored
        // picture in its own format.
        return new Reply(200, "image/png", png(width, height, rgb));
    }

    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + width * 3];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // a lighter frame around the colour
                        boolean frame = x < width / 10 || y < height / 10 || x >= width - width / 10 || y >= height - height / 10;
                        int shade = frame ? 0x40 : 0;
                        row[1 + x * 3] = (byte) Math.min(255, ((rgb >> 16) & 0xff) + shade);
                        row[2 + x * 3] = (byte) Math.min(255, ((rgb >> 8) & 0xff) + shade);
                        row[3 + x * 3] = (byte) Math.min(255, (rgb & 0xff) + shade);
                    }
                    deflater.write(row);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, width);
            writeInt(header, height);
            header.write(new byte[]{8, 2, 0, 0, 0});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static Reply page(String name) {
        String title = name.equals("privacy") ? "Privacy policy" : "Terms and conditions";
        String text = name.equals("privacy")
                ? "We keep your searches and preferences to show them on your devices. You can delete them in the app at any time."
                : "Prices are set by the agencies and airlines and may change until you book. Bookings are made with them.";
        return Reply.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>");
    }

    private static Reply nomadBooking(Request request) {
        return Reply.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Book your trip</title></head><body>"
                + "<h1>Your multi-city trip</h1><p id=\"price\">" + StubServer.escapeHtml(request.param("price", ""))
                + " " + StubServer.escapeHtml(request.param("currency", "").toUpperCase(Locale.ROOT))
                + "</p><button>Continue to payment</button></body></html>");
    }
}
