/*
 * Stores images that arrive as base64 data URLs on disk, each with an 82x82 JPEG copy, and later
 * reads stored files back as data URLs or raw bytes, or deletes them. SaveFiles writes the
 * full-size file into imagesPath, then calls resizeImage to write a file of the same name into
 * imagesPath82. getPhoto82 and deleteAllPhotos later find that copy under root82 by the same name.
 * root and imagesPath name the same directory, as do root82 and imagesPath82. Every read and
 * delete passes the caller's name through resolveInRoot against one of three base directories.
 */
package com.lanravio.webapi.services;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import net.coobird.thumbnailator.Thumbnails;

import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.stereotype.Service;

@Service
public class PhotoService {
   /**
    * Base for full-size files, used by every read and delete except getPhoto82 and
    * getPhotoIdentite.
    */
   private final Path root = Paths.get("/home/appuser/app.example/Uploads");
    
    /**
     * Base for the 82x82 copies, read by getPhoto82 and also cleared by deleteAllPhotos.
     */
    private final Path root82 = Paths.get("/home/appuser/app.example/Uploads82");

    /**
     * Separate base read only by getPhotoIdentite.
     */
    private final Path rootIdentites = Paths.get("/home/appuser/app.example/Identites");
  
    private String imagesPath = "/home/appuser/app.example/Uploads";

     private String imagesPath82 = "/home/appuser/app.example/Uploads82";

    

    
    
    /**
     * Normalizes both the base and the result, so ".." segments are collapsed before the check.
     * For example, a base of /b/Uploads with the name "../x.jpg" gives /b/x.jpg, which does not
     * start with the base, so it throws. An empty name or "." resolves to the base itself and is
     * rejected too. An absolute name replaces the base in resolve, so it passes only if it lies
     * inside the base.
     */
    private Path resolveInRoot(Path base, String filename) {
        Path baseDir = base.toAbsolutePath().normalize();
        Path file = baseDir.resolve(filename).normalize();
        if (!file.startsWith(baseDir) || file.equals(baseDir)) {
            throw new RuntimeException("Invalid file name");
        }
        return file;
    }

    /**
     * Writes the input scaled to fit within 82 by 82 as JPEG at full quality, whatever extension
     * the output name has. An IOException is only printed, not thrown, so SaveFiles still records
     * the name even if no copy was written.
     */
    public void resizeImage(String inputImagePath,String outputImagePath)  {
        try {

            File fileToDelete = new File(outputImagePath);

            if (fileToDelete.exists()) {
              fileToDelete.delete();
            }

        
          try (OutputStream thumbnail = Files.newOutputStream(Paths.get(outputImagePath))) {
          Thumbnails.of(inputImagePath)
             .size(82, 82)
             .outputQuality(1.0)
             .outputFormat("jpeg")
             .toOutputStream(thumbnail);
          }

          System.out.println("image resized to 82 x 82");
        } catch (IOException e) {
            System.out.println("IMAGE NOT RESIZED TO 82 x 82");
        }
    }

    /**
     * Returns each stored name followed by "/". For example, a png and a jpeg from author 7 give
     * "article-0-7-<date>.png/article-1-7-<date>.jpeg/", and an empty list gives "". The date has
     * one-second precision and includes a space and colons. Two calls for the same author within
     * one second reuse the same names, so the second call's files replace the first call's.
     */
    public String SaveFiles(List<String> files, Long auteurID) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String dateString = format.format(new Date());
    
        String autresfilenames = "";
    
        for (int i = 0; i < files.size(); i++) {
            // each entry is a data URL: "data:<type>/<ext>;base64,<content>"
            String base64String = files.get(i).split(",")[1];
            // Base64 text never contains a comma, so the piece after the first comma is the whole
            // payload.
            byte[] fileContent = DatatypeConverter.parseBase64Binary(base64String);
    
            
            // For "data:image/png;base64,..." the first split gives "data:image/png" and the
            // second gives "png", which becomes the file's extension.
            String extension = files.get(i).split(";")[0].split("/")[1]; 
    
           
            String filename = "article-" + i + "-" + auteurID + "-" +  dateString+"."+extension;
    
            
            Path filePath = Paths.get(this.imagesPath, filename);
    
            try {
                
                Files.write(filePath, fileContent);
                
                //resize image
                this.resizeImage(this.imagesPath+"/"+filename,this.imagesPath82+"/"+filename);

                autresfilenames += filename+"/";
    
                System.out.println("File created successfully at " + filePath);
            } catch (IOException e) {
                
                System.out.println("An error occurred while creating the file.");
                // A failure stops the loop. Files already written stay on disk, but their names
                // are not returned.
                throw new RuntimeException("Could not store the file . Error: " + e.getMessage());
            }
        }

        return autresfilenames;
    
        
    }

    /**
     * Returns one data URL per name, in input order. The media type is image/ plus the text
     * between the first and second dot of the name, so "photo.png" gives image/png. A name with no
     * dot throws ArrayIndexOutOfBoundsException. One unreadable name fails the whole call with a
     * RuntimeException.
     */
    public List<String> getAllPhotos(String[] photosBD) throws IOException {
        List<String> photos = new ArrayList<String>();

        for(int i = 0; i < (photosBD).length; i++) {
         String filename = photosBD[i];

         try {
           Path file = resolveInRoot(root, filename);
           Resource resource = new UrlResource(file.toUri());

           if (resource.exists() || resource.isReadable()) {
             String extension = filename.split("\\.")[1];
             photos.add("data:image/"+extension+";base64,"+DatatypeConverter.printBase64Binary(Files.readAllBytes(file)));
           } else {
             
             throw new RuntimeException("Could not read the file!");
           }
         } catch (MalformedURLException e) {
           throw new RuntimeException("Error: " + e.getMessage());
         }
       }

     return photos;
   }

    /**
     * Always labels the result video/mp4, whatever the file's extension.
     */
    public String getVideo(String filename) throws IOException {
         try {
           Path file = resolveInRoot(root, filename);
           Resource resource = new UrlResource(file.toUri());

           if (resource.exists() || resource.isReadable()) {

             String extension = filename.split("\\.")[1];

             return "data:video/mp4;base64,"+DatatypeConverter.printBase64Binary(Files.readAllBytes(file));
           }
           else {
             throw new RuntimeException("Could not read the file!");
           }
         } catch (MalformedURLException e) {
           throw new RuntimeException("Error: " + e.getMessage());
         }
      
   }


    /**
     * Builds the media type as audio/ plus the extension, so "clip.mp3" gives audio/mp3.
     */
    public String getAudio(String filename) throws IOException {
        try {
          Path file = resolveInRoot(root, filename);
          Resource resource = new UrlResource(file.toUri());
 
          if (resource.exists() || resource.isReadable()) {
            String extension = filename.split("\\.")[1];

            return "data:audio/"+extension+";base64,"+DatatypeConverter.printBase64Binary(Files.readAllBytes(file));
          }
          else {
            throw new RuntimeException("Could not read the file!");
          }
        } catch (MalformedURLException e) {
          throw new RuntimeException("Error: " + e.getMessage());
        }
     
    }

    

    public String getPhoto(String filename) throws IOException {
        try {
          Path file = resolveInRoot(root, filename);
          Resource resource = new UrlResource(file.toUri());
 
          if (resource.exists() || resource.isReadable()) {
            String extension = filename.split("\\.")[1];

            return "data:image/"+extension+";base64,"+DatatypeConverter.printBase64Binary(Files.readAllBytes(file));
          }
          else {
            throw new RuntimeException("Could not read the file!");
          }
        } catch (MalformedURLException e) {
          throw new RuntimeException("Error: " + e.getMessage());
        }
     
    }

    /**
     * Reads the copy written by resizeImage, found under root82 by the same name as the full-size
     * file.
     */
    public String getPhoto82(String filename) throws IOException {
      try {
        Path file = resolveInRoot(root82, filename);
        Resource resource = new UrlResource(file.toUri());

        if (resource.exists() || resource.isReadable()) {
          String extension = filename.split("\\.")[1];

          return "data:image/"+extension+";base64,"+DatatypeConverter.printBase64Binary(Files.readAllBytes(file));
        }
        else {
          throw new RuntimeException("Could not read the file!");
        }
      } catch (MalformedURLException e) {
        throw new RuntimeException("Error: " + e.getMessage());
      }
   
  }

    public String getPhotoIdentite(String filename) throws IOException {
      try {
        Path file = resolveInRoot(rootIdentites, filename);
        Resource resource = new UrlResource(file.toUri());

        if (resource.exists() || resource.isReadable()) {
          String extension = filename.split("\\.")[1];

          return "data:image/"+extension+";base64,"+DatatypeConverter.printBase64Binary(Files.readAllBytes(file));
        }
        else {
          throw new RuntimeException("Could not read the file!");
        }
      } catch (MalformedURLException e) {
        throw new RuntimeException("Error: " + e.getMessage());
      }
   
  }
    
   /**
    * Like getAllPhotos, but returns the raw file bytes in input order instead of data URLs.
    */
   public List<byte[]> getPhotos(String[] photosBD) throws IOException {
     List<byte[]> photos = new ArrayList<byte[]>();

     for(int i = 0; i < (photosBD).length; i++) {
      String filename = photosBD[i];

      try {
        Path file = resolveInRoot(root, filename);
        Resource resource = new UrlResource(file.toUri());

        if (resource.exists() || resource.isReadable()) {
          String extension = filename.split("\\.")[1];
          photos.add(Files.readAllBytes(file));
        } else {
          
          throw new RuntimeException("Could not read the file!");
        }
      } catch (MalformedURLException e) {
        throw new RuntimeException("Error: " + e.getMessage());
      }
    }

   
    return photos;
   
  }

  /**
   * Deletes only the full-size file, not its 82x82 copy. A missing file is not an error.
   */
  public void deleteImage(String img) throws IOException {

    try {
      Path file = resolveInRoot(root, img);
      Files.deleteIfExists(file);
    } catch (IOException e) {
      throw new RuntimeException("Could not delete the file . Error: " + e.getMessage());
    }
  }

  /**
   * Deletes the names in order and stops at the first IOException. Files deleted before that stay
   * deleted.
   */
  public void deleteImages(String[] images) throws IOException {

    for(int i = 0; i < (images).length; i++) {
      String filename = images[i];

      try {
        Path file = resolveInRoot(root, filename);
        Files.deleteIfExists(file);
      } catch (IOException e) {
        throw new RuntimeException("Could not delete the file . Error: " + e.getMessage());
      }
    }
  }

  /**
   * Removes both the full-size file and its 82x82 copy. File.delete on the copy returns false
   * instead of throwing when the copy is absent.
   */
  public void deleteAllPhotos(String[] photosBD) throws IOException { 
         
  for(int i = 0; i < (photosBD).length; i++) {
   String filename = photosBD[i];

   try {
     Path file = resolveInRoot(root, filename);
     Files.deleteIfExists(file);

     File fileToDelete = resolveInRoot(root82, filename).toFile();
     fileToDelete.delete();
   } catch (IOException e) {
     throw new RuntimeException("Could not delete the file . Error: " + e.getMessage());
   }
 }

   
}
}
