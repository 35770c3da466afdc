/*
 * Manages article records and their media files. Uploads are written under the Uploads directory,
 * with image thumbnails made into Uploads82 through PhotoService; article JSON is parsed with the
 * injected ObjectMapper, and rows are saved through ArticleRepository. List reads swap each stored
 * thumbnail name for what PhotoService.getPhoto82 returns and set Content-Length from a
 * serialization of the body. Updates load the stored row, copy the editable fields, delete the old
 * files for each media kind the request supplies, then store the new ones; deletes remove the
 * files before the rows.
 */
package com.lanravio.webapi.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanravio.webapi.dto.ArticleDto;
import com.lanravio.webapi.entities.Article;
import com.lanravio.webapi.repositories.ArticleRepository;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ArticleService {

    /**
     * Original uploads are written here and thumbnails are made from these files, so the directory
     * must exist and be writable.
     */
    private final Path root = Paths.get("/home/appuser/app.example/Uploads");

    /**
     * Thumbnails keep the names of their originals, which lets one stored name serve both the
     * image and image82 fields.
     */
    private final Path root82 = Paths.get("/home/appuser/app.example/Uploads82");

    private final String dateFormat = "dd-MM-yyyy HH:mm:ss";
    @Autowired
    private ArticleRepository articleRepository;
    @Autowired
    private PhotoService photoService;
    @Autowired
    private ObjectMapper mapper;

    /*
     * Stores a part in Uploads as prefix-auteurID-date.ext and returns its name
     */
    private String SaveFile(MultipartFile file, String prefix, Long auteurID) {
        String dateString = new SimpleDateFormat(dateFormat).format(new Date());
        // The extension is the MIME subtype: with prefix "image", auteurID 7 and content type
        // "image/jpeg", the name is "image-7-", then the formatted current time, then ".jpeg".
        String filename = prefix + "-" + auteurID + "-" + dateString + "." + file.getContentType().split("/")[1];
        try {
            // An existing file of the same name is overwritten; an IOException becomes a
            // RuntimeException, which also makes the @Transactional callers roll back.
            Files.copy(file.getInputStream(), this.root.resolve(filename), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new RuntimeException("Could not store the file . Error: " + e.getMessage());
        }
        return filename;
    }

    /*
     * Stores an image part with its 82x82 thumbnail in Uploads82, under the same name
     */
    private String SaveImageFile(MultipartFile file, String prefix, Long auteurID) {
        String filename = SaveFile(file, prefix, auteurID);
        // Must follow the copy, because the thumbnail is made from the file just written.
        photoService.resizeImage(this.root.resolve(filename).toString(), this.root82.resolve(filename).toString());
        return filename;
    }

    private void SaveImage(Article article, MultipartFile file) {
        String filename = SaveImageFile(file, "image", article.getAuteurID());
        // Both fields get the same name; Images82 later replaces image82 in responses with what
        // PhotoService.getPhoto82 returns.
        article.setImage(filename);
        article.setImage82(filename);
    }

    private void SaveAutresImages(Article article, MultipartFile[] files) {
        // Builds a slash-separated list with a trailing slash, for example "n0/n1/n2/" for three
        // files named with prefixes article-0 to article-2; String.split drops the trailing empty
        // piece when the list is read back.
        String autresimages = "";
        for (int i = 0; i < files.length; i++) {
            autresimages += SaveImageFile(files[i], "article-" + i, article.getAuteurID()) + "/";
        }
        article.setAutresimages(autresimages);
    }

    private void SaveAudioVideo(Article article, MultipartFile audioVideo) {
        String filename = SaveFile(audioVideo, "media", article.getAuteurID());
        // A content type starting with "video" fills the video field; any other type goes to
        // audio, so each call sets only one of the two.
        if (audioVideo.getContentType().startsWith("video")) {
            article.setVideo(filename);
        } else {
            article.setAudio(filename);
        }
    }

    /*
     * Removes the stored files of an article, with their thumbnails
     */
    private void DeleteFiles(Article article, boolean image, boolean autresimages, boolean audioVideo) {
        try {
            // The flags choose which kinds to remove; the image and autresimages fields keep their
            // old names here, because the callers overwrite them with the new uploads afterwards.
            if (image && article.getImage() != null) {
                photoService.deleteAllPhotos(new String[]{article.getImage()});
            }
            if (autresimages && article.getAutresimages() != null && !article.getAutresimages().isEmpty()) {
                photoService.deleteAllPhotos(article.getAutresimages().split("/"));
            }
            // Video and audio names are cleared after deletion so the following save does not keep
            // the names of removed files.
            if (audioVideo && article.getVideo() != null) {
                photoService.deleteImage(article.getVideo());
                article.setVideo(null);
            }
            if (audioVideo && article.getAudio() != null) {
                photoService.deleteImage(article.getAudio());
                article.setAudio(null);
            }
        } catch (IOException e) {
            // Wrapped as unchecked so the surrounding transaction rolls back.
            throw new RuntimeException("Could not delete the files . Error: " + e.getMessage());
        }
    }

    private List<Article> Images82(List<Article> articles) throws IOException {
        for (Article article : articles) {
            // Replaces the name in place on the given objects, so the list returned is the same
            // one passed in.
            if (article.getImage82() != null) {
                article.setImage82(photoService.getPhoto82(article.getImage82()));
            }
        }
        return articles;
    }

    private ResponseEntity<List<Article>> ListWithImages82(List<Article> articles) throws IOException {
        Images82(articles);
        // Length is the UTF-8 byte count of a serialization by a fresh ObjectMapper, not by the
        // injected one.
        long contentLength = new ObjectMapper().writeValueAsString(articles).getBytes(StandardCharsets.UTF_8).length;

        HttpHeaders headers = new HttpHeaders();
        headers.setContentLength(contentLength);

        return ResponseEntity.ok().headers(headers).body(articles);
    }

    public String getvideo(String videoname) throws IOException {
        // A RuntimeException from PhotoService gives null, while an IOException still propagates
        // to the caller.
        try {
            return photoService.getVideo(videoname);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getaudio(String audioname) throws IOException {
        try {
            return photoService.getAudio(audioname);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public List<String> getAutresimagesbyArticle(Long id) throws IOException {
        Optional<Article> article = articleRepository.findById(id);
        // A missing article, a null list or an empty list all give an empty result.
        if (article.isEmpty() || article.get().getAutresimages() == null || article.get().getAutresimages().isEmpty()) {
            return new ArrayList<>();
        }
        return photoService.getAllPhotos(article.get().getAutresimages().split("/"));
    }

    public List<Article> getAllArticles() {
        try {
            // IOException is rethrown unchecked, and unlike the per-author reads no Content-Length
            // header is set.
            return Images82(articleRepository.findAll());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public ResponseEntity<List<Article>> getAllByAuteurID(Long id) throws IOException {
        // Newest first by creation date.
        return ListWithImages82(articleRepository.findByAuteurIDOrderByDateCreationDesc(id));
    }

    public ResponseEntity<List<Article>> getAllByAuteurIDAndStatus(Long id, String status) throws IOException {
        return ListWithImages82(articleRepository.findByAuteurIDAndStatusOrderByDateCreationDesc(id, status));
    }

    public ResponseEntity<ArticleDto> getArticleByID(Long id) throws IOException {
        Optional<Article> optional = articleRepository.findById(id);
        if (optional.isEmpty()) {
            // Gives null rather than a response when no row has this id.
            return null;
        }
        Article article = optional.get();
        ArticleDto articleDto = new ArticleDto();
        articleDto.setId(article.getId());
        articleDto.setAuteurID(article.getAuteurID());
        articleDto.setTitre(article.getTitre());
        articleDto.setCategorie(article.getCategorie());
        articleDto.setContenu(article.getContenu());
        articleDto.setStatus(article.getStatus());
        articleDto.setLink(article.getLink());
        articleDto.setDateCreation(article.getDateCreation());
        articleDto.setDatemodification(article.getDatemodification());
        if (article.getImage() != null) {
            // The image field carries what PhotoService.getPhoto returns, while the other images,
            // video and audio are sent as stored names.
            articleDto.setImage(photoService.getPhoto(article.getImage()));
        }
        articleDto.setAutresimages(article.getAutresimages());
        articleDto.setVideo(article.getVideo());
        articleDto.setAudio(article.getAudio());

        HttpHeaders headers = new HttpHeaders();
        headers.setContentLength(new ObjectMapper().writeValueAsString(articleDto).getBytes(StandardCharsets.UTF_8).length);

        return ResponseEntity.ok().headers(headers).body(articleDto);
    }

    @Transactional
    public Article AddArticle(MultipartFile file, Optional<MultipartFile[]> files, Optional<MultipartFile> audioVideo, String article) throws JsonProcessingException {
        // The main image is required here; badly formed JSON throws JsonProcessingException before
        // any file is written.
        Article newarticle = mapper.readValue(article, Article.class);
        SaveImage(newarticle, file);
        files.ifPresent(f -> SaveAutresImages(newarticle, f));
        audioVideo.ifPresent(a -> SaveAudioVideo(newarticle, a));
        // These values override whatever the client JSON held, so a new article always starts with
        // no views and both flags false.
        newarticle.setPageViews(0L);
        newarticle.setAdesactiver(false);
        newarticle.setAreactiver(false);
        return articleRepository.save(newarticle);
    }

    @Transactional
    public Article AddVideo(MultipartFile audioVideo, String article) throws JsonProcessingException {
        Article newarticle = mapper.readValue(article, Article.class);
        // No image is saved here, so image and image82 keep whatever the JSON gave.
        SaveAudioVideo(newarticle, audioVideo);
        newarticle.setPageViews(0L);
        newarticle.setAdesactiver(false);
        newarticle.setAreactiver(false);
        return articleRepository.save(newarticle);
    }

    /*
     * The stored article named by newarticle, with the fields the client edits
     */
    private Article ArticleModifie(String newarticle) throws JsonProcessingException {
        Article modifie = mapper.readValue(newarticle, Article.class);
        // The JSON must carry the article id, since Spring Data's findById rejects a null id with
        // IllegalArgumentException.
        Optional<Article> article = articleRepository.findById(modifie.getId());
        if (article.isEmpty()) {
            return null;
        }
        // Only title, category, content and status come from the client; author, link and media
        // fields stay as stored.
        article.get().setTitre(modifie.getTitre());
        article.get().setCategorie(modifie.getCategorie());
        article.get().setContenu(modifie.getContenu());
        article.get().setStatus(modifie.getStatus());
        article.get().setDatemodification(new Date());
        return article.get();
    }

    @Transactional
    public Article ModifierArticle(Optional<MultipartFile> file, Optional<MultipartFile[]> files, Optional<MultipartFile> audioVideo, String newarticle) throws JsonProcessingException {
        Article article = ArticleModifie(newarticle);
        if (article == null) {
            return null;
        }
        // Old files of each supplied kind are deleted before the new ones are saved; kinds not
        // supplied are left as they are.
        DeleteFiles(article, file.isPresent(), files.isPresent(), audioVideo.isPresent());
        file.ifPresent(f -> SaveImage(article, f));
        files.ifPresent(f -> SaveAutresImages(article, f));
        audioVideo.ifPresent(a -> SaveAudioVideo(article, a));
        return articleRepository.save(article);
    }

    @Transactional
    public Article ModifyArticle(Optional<MultipartFile> file, Optional<String> files, Optional<MultipartFile> audioVideo, String newarticle) throws JsonProcessingException {
        Article article = ArticleModifie(newarticle);
        if (article == null) {
            return null;
        }
        DeleteFiles(article, file.isPresent(), files.isPresent(), audioVideo.isPresent());
        file.ifPresent(f -> SaveImage(article, f));
        if (files.isPresent()) {
            // the data URLs that /Article/images/{id} returned, as a JSON array
            List<String> images = mapper.readValue(files.get(), new TypeReference<List<String>>() {});
            // The value PhotoService.SaveFiles returns replaces the whole other-images field.
            article.setAutresimages(photoService.SaveFiles(images, article.getAuteurID()));
        }
        audioVideo.ifPresent(a -> SaveAudioVideo(article, a));
        return articleRepository.save(article);
    }

    @Transactional
    public Article UpdateStatus(Long id, String status) {
        // Gives null when no row has this id; otherwise it changes only the status and the
        // modification date.
        Optional<Article> article = articleRepository.findById(id);
        if (article.isEmpty()) {
            return null;
        }
        article.get().setStatus(status);
        article.get().setDatemodification(new Date());
        return articleRepository.save(article.get());
    }

    @Transactional
    public String deleteArticle(Long id) {
        // Returns the same message whether or not a row existed; files are removed before the row.
        Optional<Article> article = articleRepository.findById(id);
        if (article.isPresent()) {
            DeleteFiles(article.get(), true, true, true);
            articleRepository.delete(article.get());
        }
        return "Article supprimé !";
    }

    @Transactional
    public String deleteArticles(List<Long> ids) {
        // Ids with no row are skipped silently, and the files of each article found are removed
        // before the rows.
        List<Article> articles = articleRepository.findAllById(ids);
        for (Article article : articles) {
            DeleteFiles(article, true, true, true);
        }
        articleRepository.deleteAll(articles);
        return "Articles supprimés !";
    }
}
