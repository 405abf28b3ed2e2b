package server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

/** Stands in for the exchange's image service: captcha pictures and the images its data links to. */
class Images {

    private static final Random random = new Random();

    /** A PNG of the captcha text: tilted letters over noise lines. */
    static byte[] captcha(String text) {
        BufferedImage image = new BufferedImage(100, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(image, new Color(240, 240, 236));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(100), random.nextInt(36), random.nextInt(100), random.nextInt(36));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        for (int i = 0; i < text.length(); i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            double angle = (random.nextDouble() - 0.5) * 0.5;
            g.rotate(angle, 14 + i * 23, 18);
            g.drawString(String.valueOf(text.charAt(i)), 6 + i * 23, 27);
            g.rotate(-angle, 14 + i * 23, 18);
        }
        return png(image);
    }

    /** A PNG labelled with name (e.g. a coin code for its logo). */
    static byte[] labelled(String name, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(image, new Color(0xE0, 0x4B, 0x3A));
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(2));
        g.drawRect(2, 2, width - 5, height - 5);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, height / 3)));
        int textWidth = g.getFontMetrics().stringWidth(name);
        g.drawString(name, (width - textWidth) / 2, height / 2 + g.getFontMetrics().getAscent() / 3);
        return png(image);
    }

    private static Graphics2D start(BufferedImage image, Color background) {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(background);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        return g;
    }

    private static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
