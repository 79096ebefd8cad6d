// Stand-in for the app's backend API (part of apistub.ApiServer): the analysis behind
// POST /api/analyzers. It reads the uploaded PNG and computes the result from its pixels.
package apistub;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Locale;

import javax.imageio.ImageIO;

class Analyzer {

    /** A picture whose brightness varies less than this (standard deviation, 0-255) is blank. */
    private static final double MIN_CONTRAST = 4.0;
    private static final String[] NAMES = {"Red", "Green", "Blue", "Brightness", "Contrast"};
    private static final Color[] COLORS = {new Color(200, 50, 50), new Color(50, 150, 60),
            new Color(50, 90, 200), new Color(110, 110, 110), new Color(230, 140, 30)};

    final boolean passed;
    /** "<h1>heading</h1>values<hr>" and, when the picture was read, the bar graph as an img. */
    final String html;

    /** scanImage is "data:image/png;base64,..." (a bare base64 string is taken too). */
    Analyzer(String title, String scanImage) {
        BufferedImage image = null;
        try {
            String b64 = scanImage.substring(scanImage.indexOf(',') + 1);
            image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64)));
        } catch (RuntimeException | IOException e) {
            // unreadable: image stays null
        }
        if (image == null) {
            passed = false;
            html = "<h1>" + title + ": failed</h1>The picture could not be read.<hr>";
            return;
        }
        double[] figures = measure(image);
        passed = figures != null && figures[4] >= MIN_CONTRAST;
        if (figures == null) {
            figures = new double[NAMES.length];
        }
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < NAMES.length; i++) {
            values.append(i > 0 ? "\n" : "").append(NAMES[i]).append(": ")
                    .append(String.format(Locale.US, i == 4 ? "%.1f" : "%.0f", figures[i]));
        }
        String heading = title + (passed ? ": passed" : ": failed, the picture is blank or uniform");
        html = "<h1>" + heading + "</h1>" + values + "<hr><img src=\"data:image/png;base64,"
                + graph(figures) + "\">\n";
    }

    /** Mean red, green, blue and brightness, and the brightness's standard deviation; null if no pixel shows. */
    private static double[] measure(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int step = (int) Math.max(1, Math.sqrt((double) w * h / 250000));
        double r = 0, g = 0, b = 0, sum = 0, sumSq = 0;
        long n = 0;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                int argb = image.getRGB(x, y);
                if ((argb >>> 24) == 0) {
                    continue;
                }
                int pr = (argb >> 16) & 0xff, pg = (argb >> 8) & 0xff, pb = argb & 0xff;
                double lum = 0.299 * pr + 0.587 * pg + 0.114 * pb;
                r += pr;
                g += pg;
                b += pb;
                sum += lum;
                sumSq += lum * lum;
                n++;
            }
        }
        if (n == 0) {
            return null;
        }
        double mean = sum / n;
        return new double[]{r / n, g / n, b / n, mean, Math.sqrt(Math.max(0, sumSq / n - mean * mean))};
    }

    /** A bar graph of the figures as base64 PNG; contrast is drawn on a 0-128 scale, the rest on 0-255. */
    private static String graph(double[] figures) {
        int width = 320, height = 180, base = 150, top = 20, barWidth = 40;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.DARK_GRAY);
        g.setStroke(new BasicStroke(1));
        g.drawLine(10, base, width - 10, base);
        for (int i = 0; i < figures.length; i++) {
            double scale = i == 4 ? 128 : 255;
            int barHeight = (int) Math.round(Math.min(1, figures[i] / scale) * (base - top));
            int x = 20 + i * 60;
            g.setColor(COLORS[i]);
            g.fillRect(x, base - barHeight, barWidth, barHeight);
            try {
                g.setColor(Color.BLACK);
                g.setFont(g.getFont().deriveFont(10f));
                g.drawString(String.format(Locale.US, "%.0f", figures[i]), x + 10, base - barHeight - 4);
                g.drawString(NAMES[i], x - 4, base + 16);
            } catch (Throwable noFonts) {
                // a machine without fonts gets the bars only
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
