// Stand-in for the server's OCR plug-in: renders a page and reads it with the tesseract program (system
// property "tesseract" names it, default "tesseract" on the PATH).
package com.inet.pdfc.ocr;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.inet.pdfc.model.Page;
import com.inet.pdfc.util.FilteredGraphics;
import com.inet.pdfc.util.OCRGraphicsFilter;

public class OcrUsage {
    /** Pixels per point of the image that tesseract reads. */
    private static final int SCALE = 4;

    /**
     * @return the words that tesseract reads on the rendered page, with their areas in page coordinates
     * @throws IOException when tesseract is missing or fails
     */
    public List<OcrWord> getWords(Page page, OCRGraphicsFilter filter, boolean isFirstDoc) throws IOException {
        int width = (int)Math.ceil(page.getWidth() * SCALE);
        int height = (int)Math.ceil(page.getHeight() * SCALE);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        FilteredGraphics filteredGraphics = new FilteredGraphics(g, width, height);
        page.renderPage(filteredGraphics, new Rectangle2D.Double(0, 0, width, height));
        g.dispose();

        Path png = Files.createTempFile("ocr", ".png");
        try {
            ImageIO.write(image, "png", png.toFile());
            Process process = new ProcessBuilder(System.getProperty("tesseract", "tesseract"), png.toString(), "stdout", "tsv")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String tsv = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("tesseract failed with exit code " + process.exitValue());
            }
            List<OcrWord> words = new ArrayList<>();
            // columns: level page block paragraph line word left top width height confidence text; level 5 is a word
            for (String line : tsv.split("\n")) {
                String[] cols = line.split("\t");
                if (cols.length == 12 && cols[0].equals("5") && !cols[11].isBlank()) {
                    words.add(new OcrWord(cols[11].trim(), new Rectangle2D.Double(Double.parseDouble(cols[6]) / SCALE,
                        Double.parseDouble(cols[7]) / SCALE, Double.parseDouble(cols[8]) / SCALE,
                        Double.parseDouble(cols[9]) / SCALE)));
                }
            }
            return words;
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("tesseract was interrupted");
        } finally {
            Files.deleteIfExists(png);
        }
    }
}
