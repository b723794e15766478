/*
 * Stand-in for the app's backend (http://www.loanapp.example/member/login/captcha and the image hosts
 * www.loanportal.example, www.lender.example, www.sample-lender.example): the pictures it draws with
 * AWT (headless, no fonts needed): plain one-colour PNGs for logos, banners and avatars, and the
 * captcha PNG drawn from the code the server keeps.
 */
package loanserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Random;

import javax.imageio.ImageIO;

final class Images {
    /** Segments a-g (top, top right, bottom right, bottom, bottom left, top left, middle) lit per digit. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Images() {
    }

    /** A PNG of one colour; colour as "#RRGGBB". */
    static byte[] solid(int width, int height, String colour) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(colour));
        g.fillRect(0, 0, width, height);
        g.dispose();
        return toPng(image);
    }

    /** The captcha picture of a code of digits: each digit drawn in strokes, with noise lines. */
    static byte[] captcha(String digits, Random random) {
        int cell = 26;
        BufferedImage image = new BufferedImage(cell * digits.length() + 8, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(image.getWidth()), random.nextInt(40), random.nextInt(image.getWidth()), random.nextInt(40));
        }
        g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int i = 0; i < digits.length(); i++) {
            int mask = SEGMENTS[digits.charAt(i) - '0'];
            int x0 = 4 + i * cell + 5 + random.nextInt(3);
            int y0 = 6 + random.nextInt(4);
            int w = 13;
            int h = 12;
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            int[][] lines = {
                    {x0, y0, x0 + w, y0},                     // a
                    {x0 + w, y0, x0 + w, y0 + h},             // b
                    {x0 + w, y0 + h, x0 + w, y0 + 2 * h},     // c
                    {x0, y0 + 2 * h, x0 + w, y0 + 2 * h},     // d
                    {x0, y0 + h, x0, y0 + 2 * h},             // e
                    {x0, y0, x0, y0 + h},                     // f
                    {x0, y0 + h, x0 + w, y0 + h}};            // g
            for (int s = 0; s < 7; s++) {
                if ((mask & (1 << s)) != 0) {
                    g.drawLine(lines[s][0], lines[s][1], lines[s][2], lines[s][3]);
                }
            }
        }
        g.dispose();
        return toPng(image);
    }

    private static byte[] toPng(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
