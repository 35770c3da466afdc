/*
 * Exercises the article API through mockMvc: creating articles with their image, other images,
 * audio or video; reading them back through each endpoint; modifying them; changing their status;
 * and deleting them, always checking the files in both upload folders as well as the rows. Seeded
 * files and the files the server writes carry the random auteurID between dashes, and removeFiles
 * deletes whatever matches after each test. saveArticle writes a full set of media files directly,
 * files lists them in a fixed order, and stored and dataUrl rebuild the bytes or data URLs that
 * the endpoints are expected to return.
 */
package com.lanravio.webapi;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.lanravio.webapi.entities.Article;
import com.lanravio.webapi.repositories.ArticleRepository;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultMatcher;

class ArticleTest extends WebapiTest {
    private static final String API = "/api/momar/Article/";
    /**
     * Full-size media live in UPLOADS and thumbnails in UPLOADS82; a thumbnail uses the same file
     * name as the image it belongs to.
     */
    private static final Path UPLOADS = Paths.get("/home/appuser/app.example/Uploads");
    private static final Path UPLOADS82 = Paths.get("/home/appuser/app.example/Uploads82");
    private static final ResultMatcher LENGTH = r -> assertThat(r.getResponse().getHeader(HttpHeaders.CONTENT_LENGTH))
            .isEqualTo(String.valueOf(r.getResponse().getContentAsByteArray().length));

    @Autowired
    private ArticleRepository articles;

    // file names carry the author id: a random one keeps them apart from other runs
    private final long auteurID = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    /**
     * Numbers the articles saveArticle creates; JUnit Jupiter makes a new instance for each test,
     * so it starts at 0 in every test, like the new auteurID.
     */
    private int n;

    @AfterEach
    void removeFiles() throws IOException {
        for (Path dir : List.of(UPLOADS, UPLOADS82)) {
            try (Stream<Path> files = Files.list(dir)) {
                // Only names containing "-auteurID-" are removed, so files from other runs sharing
                // the folders are left alone.
                files.filter(p -> p.getFileName().toString().contains("-" + auteurID + "-")).forEach(p -> p.toFile().delete());
            }
        }
    }

    @Test
    void writesArticleWithItsMedia() throws Exception {
        // Each image has a different colour and width, so its stored copy can only match the bytes
        // it was uploaded from.
        byte[] image = jpeg(0xcc0000, 200), autre0 = jpeg(0xcc00, 150), autre1 = jpeg(0xcc, 120), audio = {73, 68, 51}, video = {0, 0, 24};
        // The article travels as a JSON string in a request parameter, not as a file part.
        String json = "{\"auteurID\":" + auteurID + ",\"titre\":\"Titre é\",\"categorie\":\"Sport\",\"contenu\":\"Texte\",\"status\":\"Brouillon\"}";

        mockMvc.perform(multipart(API + "new").file(part("file", "image/jpeg", image)).file(part("files", "image/jpeg", autre0))
                        .file(part("files", "image/jpeg", autre1)).file(part("audioVideo", "audio/mpeg", audio)).param("article", json))
                .andExpect(jsonPath("$.titre").value("Titre é"));

        // Takes the first stored article, so the test expects this to be the only article row.
        Article a = articles.findAll().get(0);
        // Page views start at 0, both flags start false, and video stays null because the
        // audioVideo part was sent as audio/mpeg.
        assertThat(a).extracting(Article::getAuteurID, Article::getStatus, Article::getPageViews, Article::getAdesactiver, Article::getAreactiver, Article::getVideo)
                .containsExactly(auteurID, "Brouillon", 0L, false, false, null);
        assertThat(stored(a.getImage())).isEqualTo(image);
        BufferedImage thumb = ImageIO.read(UPLOADS82.resolve(a.getImage82()).toFile());
        // The 200×100 upload is expected to shrink so that its longest side is 82 pixels.
        assertThat(Math.max(thumb.getWidth(), thumb.getHeight())).isEqualTo(82);
        // String.split drops trailing empty strings, so "a/b/" and "a/b" both give two names.
        String[] autres = a.getAutresimages().split("/");
        assertThat(autres).hasSize(2);
        assertThat(stored(autres[0])).isEqualTo(autre0);
        assertThat(stored(autres[1])).isEqualTo(autre1);
        assertThat(UPLOADS82.resolve(autres[1])).exists();
        assertThat(stored(a.getAudio())).isEqualTo(audio);

        // newvideo stores the audioVideo part as the article's video with an .mp4 name.
        mockMvc.perform(multipart(API + "newvideo").file(part("audioVideo", "video/mp4", video)).param("article", json))
                .andExpect(jsonPath("$.video", endsWith(".mp4")));
        Article v = articles.findAll().stream().filter(x -> x.getVideo() != null).findFirst().get();
        assertThat(stored(v.getVideo())).isEqualTo(video);
    }

    @Test
    void pngImageGetsItsThumbnailUnderTheSameName() throws Exception {
        String json = "{\"auteurID\":" + auteurID + ",\"titre\":\"Png\",\"status\":\"Brouillon\"}";
        // The image is a PNG, so the thumbnail keeps that extension and is served back as an
        // image/png data URL.
        mockMvc.perform(multipart(API + "new").file(part("file", "image/png", image(0xcc0000, 200, "png"))).param("article", json));

        Article a = articles.findAll().get(0);
        assertThat(a.getImage82()).endsWith(".png");
        mockMvc.perform(get(API + "auteur/{id}", auteurID)).andExpect(jsonPath("$[0].image82").value(dataUrl("image/png", UPLOADS82.resolve(a.getImage82()))));
        mockMvc.perform(delete(API + "{id}", a.getId()));
        // Deleting the article must also remove its thumbnail from UPLOADS82.
        try (Stream<Path> thumbs = Files.list(UPLOADS82)) {
            assertThat(thumbs).noneMatch(p -> p.getFileName().toString().contains("-" + auteurID + "-"));
        }
    }

    @Test
    void readsArticleBackThroughEachEndpoint() throws Exception {
        Article a = saveArticle(auteurID, "Brouillon");
        Article rejete = saveArticle(auteurID, "Rejeté");
        // This article belongs to another author but still uses this test's auteurID in its file
        // tag, so removeFiles cleans it up too.
        saveArticle(auteurID + 1, "Brouillon");
        String thumb = dataUrl("image/jpeg", UPLOADS82.resolve(a.getImage82()));
        String[] autres = a.getAutresimages().split("/");

        // all returns every article, so the count of 3 expects no rows other than these three.
        mockMvc.perform(get(API + "all")).andExpect(jsonPath("$", hasSize(3)))
                .andExpect(jsonPath("$[?(@.id == " + a.getId() + ")].image82", contains(thumb)));
        mockMvc.perform(get(API + "auteur/{id}", auteurID))
                .andExpect(jsonPath("$[*].id", containsInAnyOrder(a.getId().intValue(), rejete.getId().intValue()))).andExpect(LENGTH);
        // Filtering by author and status keeps only the draft, and the thumbnail comes back
        // inlined as a data URL.
        mockMvc.perform(get(API + "auteur/status/{id}/{status}", auteurID, "Brouillon"))
                .andExpect(jsonPath("$[*].id", contains(a.getId().intValue())))
                .andExpect(jsonPath("$[0].image82").value(thumb)).andExpect(LENGTH);
        // get/{id} inlines the main image, while other images, video and audio stay as stored
        // names.
        mockMvc.perform(get(API + "get/{id}", a.getId()))
                .andExpect(jsonPath("$.image").value(dataUrl("image/jpeg", UPLOADS.resolve(a.getImage()))))
                .andExpect(jsonPath("$.autresimages").value(a.getAutresimages()))
                .andExpect(jsonPath("$.video").value(a.getVideo()))
                .andExpect(jsonPath("$.audio").value(a.getAudio())).andExpect(LENGTH);
        mockMvc.perform(get(API + "video/{name}", a.getVideo())).andExpect(content().string(dataUrl("video/mp4", UPLOADS.resolve(a.getVideo()))));
        mockMvc.perform(get(API + "audio/{name}", a.getAudio())).andExpect(content().string(dataUrl("audio/mpeg", UPLOADS.resolve(a.getAudio()))));
        // The other images come back as data URLs in the order they are stored in autresimages.
        mockMvc.perform(get(API + "images/{id}", a.getId()))
                .andExpect(jsonPath("$", contains(dataUrl("image/jpeg", UPLOADS.resolve(autres[0])), dataUrl("image/jpeg", UPLOADS.resolve(autres[1])))));

        // The reads inline image82 only in their responses; the stored name is unchanged.
        assertThat(articles.findById(a.getId()).get().getImage82()).isEqualTo(a.getImage82());
        // Each author with a draft appears once, including the other author from 389.
        assertThat(articles.findDistinctauteurIDByStatus("Brouillon")).containsExactlyInAnyOrder(auteurID, auteurID + 1);
    }

    @Test
    void modifiesArticleAndReplacesItsMedia() throws Exception {
        Article a = saveArticle(auteurID, "Brouillon");
        byte[] image = jpeg(0x777700, 160), autre = jpeg(0x7777, 140), video = {1, 2, 3};
        // Sending new image, other-image and video parts replaces every media file of the article.
        mockMvc.perform(multipart(HttpMethod.PUT, API + "modifier").file(part("file", "image/jpeg", image))
                        .file(part("files", "image/jpeg", autre)).file(part("audioVideo", "video/mp4", video))
                        .param("newarticle", modification(a, "Nouveau titre")))
                .andExpect(jsonPath("$.titre").value("Nouveau titre"));

        Article m = articles.findById(a.getId()).get();
        // Category comes from the modification JSON, and audio is cleared because the new
        // audioVideo part is a video.
        assertThat(m).extracting(Article::getCategorie, Article::getAudio).containsExactly("Culture", null);
        assertThat(m.getDatemodification()).isNotNull();
        // All eight old paths of a, including the old audio, must be gone.
        assertThat(files(a)).noneMatch(Files::exists);
        assertThat(stored(m.getImage())).isEqualTo(image);
        assertThat(UPLOADS82.resolve(m.getImage82())).exists();
        // With a single other image, removing the slash leaves just its name.
        assertThat(stored(m.getAutresimages().replace("/", ""))).isEqualTo(autre);
        assertThat(stored(m.getVideo())).isEqualTo(video);

        Article b = saveArticle(auteurID, "Brouillon");
        String images = mockMvc.perform(get(API + "images/{id}", b.getId())).andReturn().getResponse().getContentAsString();
        // modify takes the other images as a JSON array of data URLs, here the exact array
        // images/{id} returned for b.
        mockMvc.perform(multipart(HttpMethod.PUT, API + "modify").param("files", images).param("newarticle", modification(b, "Encore")))
                .andExpect(jsonPath("$.titre").value("Encore"));

        Article m2 = articles.findById(b.getId()).get();
        String[] nouvelles = m2.getAutresimages().split("/");
        // The new files hold the same bytes, so their data URLs rebuild the same array even though
        // their names are new.
        assertThat(images).isEqualTo("[\"" + dataUrl("image/jpeg", UPLOADS.resolve(nouvelles[0])) + "\",\"" + dataUrl("image/jpeg", UPLOADS.resolve(nouvelles[1])) + "\"]");
        assertThat(UPLOADS82.resolve(nouvelles[1])).exists();
        // Indexes 4 to 7 are the old other images and their thumbnails, which are deleted; 0 to 3,
        // the main image, thumbnail, video and audio, stay because no new ones were sent.
        assertThat(files(b).subList(4, 8)).noneMatch(Files::exists);
        assertThat(files(b).subList(0, 4)).allMatch(Files::exists);
    }

    @Test
    void updatesStatusAndDeletesArticlesWithTheirFiles() throws Exception {
        Article a = saveArticle(auteurID, "Brouillon");
        Article b = saveArticle(auteurID, "Brouillon");
        Article c = saveArticle(auteurID, "Brouillon");
        Article garde = saveArticle(auteurID, "Brouillon");

        mockMvc.perform(put(API + "update/status/{id}/{status}", a.getId(), "Validation en cours"));
        Article u = articles.findById(a.getId()).get();
        assertThat(u.getStatus()).isEqualTo("Validation en cours");
        // A status change also sets the modification date.
        assertThat(u.getDatemodification()).isNotNull();

        mockMvc.perform(delete(API + "{id}", a.getId()));
        // The batch delete takes the ids as a JSON array in the request body.
        mockMvc.perform(delete(API + "delete").contentType(MediaType.APPLICATION_JSON).content("[" + b.getId() + "," + c.getId() + "]"));

        assertThat(articles.findAll()).extracting(Article::getId).containsExactly(garde.getId());
        for (Article x : List.of(a, b, c)) {
            assertThat(files(x)).noneMatch(Files::exists);
        }
        // Only the deleted articles lose their files; garde keeps all eight.
        assertThat(files(garde)).allMatch(Files::exists);
    }

    @Test
    void missingArticleOrMediaGivesNullOrEmptyList() throws Exception {
        Article sansImages = new Article();
        sansImages.setAuteurID(auteurID);
        sansImages = articles.save(sansImages);
        // An id 1000 above the newest row is taken to match no article.
        long absent = sansImages.getId() + 1000;

        mockMvc.perform(get(API + "get/{id}", absent)).andExpect(content().string(""));
        mockMvc.perform(get(API + "images/{id}", absent)).andExpect(content().json("[]"));
        // An article with no other images gives an empty list just as a missing article does.
        mockMvc.perform(get(API + "images/{id}", sansImages.getId())).andExpect(content().json("[]"));
        mockMvc.perform(get(API + "video/{name}", "absente-" + auteurID + "-.mp4")).andExpect(content().string(""));
        // Modifying, like updating the status of, a missing article gives an empty body.
        mockMvc.perform(multipart(HttpMethod.PUT, API + "modify").param("newarticle", "{\"id\":" + absent + "}")).andExpect(content().string(""));
        mockMvc.perform(put(API + "update/status/{id}/{status}", absent, "Rejeté")).andExpect(content().string(""));
    }

    private Article saveArticle(long auteur, String status) throws IOException {
        // For the first call the tag is "t-<auteurID>-0"; n is then 1 for the colour and bytes
        // below, so each saved article has different content.
        String tag = "t-" + auteurID + "-" + n++;
        Article a = new Article();
        a.setAuteurID(auteur);
        a.setTitre("Titre é");
        a.setStatus(status);
        a.setImage(write(UPLOADS, tag + ".jpeg", jpeg(0x100000 * n, 200)));
        // The thumbnail is written under the main image's name, matching how the server pairs the
        // two folders.
        a.setImage82(write(UPLOADS82, a.getImage(), new byte[]{(byte) n, 82}));
        a.setVideo(write(UPLOADS, tag + "v.mp4", new byte[]{0, 24, (byte) n}));
        a.setAudio(write(UPLOADS, tag + "a.mpeg", new byte[]{73, 68, (byte) n}));
        a.setAutresimages("");
        for (int i = 0; i < 2; i++) {
            write(UPLOADS82, tag + "o" + i + ".jpeg", new byte[]{(byte) n, (byte) i});
            // Each other image gets a thumbnail of the same name and is added with a trailing
            // slash, giving "…o0.jpeg/…o1.jpeg/".
            a.setAutresimages(a.getAutresimages() + write(UPLOADS, tag + "o" + i + ".jpeg", jpeg(0x10 * n + i, 100)) + "/");
        }
        return articles.save(a);
    }

    private static String modification(Article a, String titre) {
        return "{\"id\":" + a.getId() + ",\"titre\":\"" + titre + "\",\"categorie\":\"Culture\",\"contenu\":\"Neuf\",\"status\":\"Validation en cours\"}";
    }

    // the main image, its thumbnail, video, audio, then each other image and its thumbnail
    private static List<Path> files(Article a) {
        List<Path> files = new ArrayList<>(List.of(UPLOADS.resolve(a.getImage()), UPLOADS82.resolve(a.getImage82()),
                UPLOADS.resolve(a.getVideo()), UPLOADS.resolve(a.getAudio())));
        // The trailing slash gives an empty last piece that split drops, so a seeded article
        // yields eight paths.
        for (String autre : a.getAutresimages().split("/")) {
            files.add(UPLOADS.resolve(autre));
            files.add(UPLOADS82.resolve(autre));
        }
        return files;
    }

    private static MockMultipartFile part(String name, String type, byte[] bytes) {
        // Every part has the original file name "f", so the server is expected to name files
        // itself; field name and content type tell parts apart.
        return new MockMultipartFile(name, "f", type, bytes);
    }

    private static String write(Path dir, String name, byte[] bytes) throws IOException {
        Files.write(dir.resolve(name), bytes);
        // Returns the bare name so it can be stored on the article directly.
        return name;
    }

    private static byte[] stored(String name) throws IOException {
        return Files.readAllBytes(UPLOADS.resolve(name));
    }

    private static String dataUrl(String type, Path file) throws IOException {
        return "data:" + type + ";base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(file));
    }

    private static byte[] jpeg(int rgb, int width) throws IOException {
        // ImageIO names the JPEG writer "jpg".
        return image(rgb, width, "jpg");
    }

    private static byte[] image(int rgb, int width, String format) throws IOException {
        // The height is half the width, so 200 gives 200×100; only one pixel is coloured, enough
        // to make images of different colours differ in bytes.
        BufferedImage image = new BufferedImage(width, width / 2, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
