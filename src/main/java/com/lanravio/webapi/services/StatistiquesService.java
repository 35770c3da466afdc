/*
 * Serves authors' article view statistics and refreshes those counts each night from the
 * StatCounter stats API. The scheduled job builds a signed query for yesterday, downloads the
 * popular-pages JSON, matches each entry to an online article by exact URL, scales the count, adds
 * it to the stored total and saves every article in one transaction that is rolled back on any
 * error. getAllStatistiques sends the same request but only returns the parsed list, so both
 * copies of the URL and signature code must change together. The read methods only report counts
 * already stored on the articles.
 */
package com.lanravio.webapi.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanravio.webapi.dto.StatcounterPageStats;
import com.lanravio.webapi.dto.Statistiques;
import com.lanravio.webapi.entities.Article;
import com.lanravio.webapi.entities.Statistique;
import com.lanravio.webapi.repositories.ArticleRepository;
import com.lanravio.webapi.repositories.StatistiqueRepository;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.client.RestTemplate;

@Service
public class StatistiquesService {
    @Autowired
    private ArticleRepository articleRepository;
    @Autowired
    private PhotoService photoService;
    @Autowired
    private StatistiqueRepository statistiqueRepository;
    @Autowired
    private RestTemplate restTemplate;
    @Autowired
    private BugsCronService bugsCronService;

    /**
     * Sent as the u parameter and also hashed into the signature.
     */
    private String Username = "statcounter_user";
    /**
     * Never placed in the URL; it only enters the SHA-1 input.
     */
    @Value("${statcounter.apipassword}")
    private String APIPassword;
    private String projectID = "STATCOUNTER_PROJECT_ID";

    @Value("${wordpress.userpass}")
    String userPass;

    public List<Statistique> getStatcounterStatsForTests() throws JsonProcessingException {
        return statistiqueRepository.findAll();
    }

    /**
     * Length in bytes of the JSON that Jackson produces for the list, in UTF-8, the charset of the
     * response body.
     */
    private long calculateContentLength(List<Article> list) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper();
        String jsonString = mapper.writeValueAsString(list);
        return jsonString.getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * Only online articles, newest first. image82 is replaced before the length is measured,
     * because the header must match the body actually sent.
     */
    public ResponseEntity<List<Article>> getStatistiquesByAuteurID(Long id) throws IOException {
        List<Article> articles = articleRepository.findByAuteurIDAndStatusOrderByDateCreationDesc(id, "Validé (en ligne)");
        if(!articles.isEmpty()){
            for(Article article : articles){
                if(article.getImage82() != null){
                    article.setImage82(photoService.getPhoto82(article.getImage82()));
                }
            }
        }

        /** Calculating the lenth of the articles list **/
        long contentLength = calculateContentLength(articles);

        /**Passing the value in the headers**/
        HttpHeaders headers = new HttpHeaders();
        // An explicit length stops the response from being chunked; if the list is later
        // serialised differently from calculateContentLength, the header will not match.
        headers.setContentLength(contentLength);

        return ResponseEntity.ok().headers(headers).body(articles);
    }

    /**
     * Runs daily at 01:00 GMT, but "yesterday" below uses LocalDate.now() in the JVM default zone.
     */
    @Scheduled(cron = "0 0 1 * * *", zone = "GMT")
    @Transactional
    public void ReloadStatistiques() {
        try {
            List<Article> articles = articleRepository.findByStatus("Validé (en ligne)");
            if(!articles.isEmpty()) {
                LocalDate todayDate = LocalDate.now();
                // The ISO form is yyyy-MM-dd, so splitting on '-' gives year, month and day with
                // leading zeros kept. Start and end are the same day, so one daily total per page
                // is requested.
                String yesterdaytoString = todayDate.minusDays(1).toString();

                String day = yesterdaytoString.split("-")[2];
                String month = yesterdaytoString.split("-")[1];
                String year = yesterdaytoString.split("-")[0];
                String granularity = "&g=daily&sd=" + day + "&sm=" + month + "&sy=" + year + "&ed=" + day + "&em=" + month + "&ey=" + year;
                Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                // Unix time in seconds, sent as t and included in the hash.
                String t = String.valueOf(timestamp.getTime() / 1000);
                String sha1String = "";
                String finalUrl = "";
                int nbResults = 99999;
                String QueryStringUrlWithoutPwd = "?vn=3&s=popular" + granularity + "&f=json&pi=" + projectID + "&n=" + nbResults + "&t=" + t + "&u=" + Username;
                // Same query with the password appended straight after the username, with no
                // separator; it is used only as the digest input.
                String QueryStringUrl = "?vn=3&s=popular" + granularity + "&f=json&pi=" + projectID + "&n=" + nbResults + "&t=" + t + "&u=" + Username + APIPassword;

                try {
                    MessageDigest md = MessageDigest.getInstance("SHA-1");
                    byte[] messageDigest = md.digest(QueryStringUrl.getBytes());
                    BigInteger no = new BigInteger(1, messageDigest);
                    // BigInteger drops leading zero bytes, so a digest starting with 0x0a gives 39
                    // hex digits and the loop pads it back to 40.
                    sha1String = no.toString(16);
                    while (sha1String.length() < 40) {
                        sha1String = "0" + sha1String;
                    }

                } catch (NoSuchAlgorithmException e) {
                    throw new RuntimeException(e);
                }
                // Sends only the query without the password, plus its signature.
                finalUrl = "https://api.statcounter.com/stats/" + QueryStringUrlWithoutPwd + "&sha1=" + sha1String;

                String stats = restTemplate.getForObject(finalUrl, String.class);
                // Strip the response wrapper to keep only the JSON array of page stats
                String statsString = stats.substring(41, stats.length() - 1);
                ObjectMapper objectMapper = new ObjectMapper();
                StatcounterPageStats[] statcounterPageStats = objectMapper.readValue(statsString, StatcounterPageStats[].class);
                // Fixed-size view of the array; it is only iterated.
                List<StatcounterPageStats> statsList = Arrays.asList(statcounterPageStats);

                for(Article article : articles){
                    for(StatcounterPageStats stat : statsList){
                        // The URL match is exact, so a change in case or a trailing slash means no
                        // match. Entries with zero or negative views are skipped, so the bands
                        // below never see a value under 1.
                        if(article.getLink().equals(stat.getUrl()) && Long.valueOf(stat.getPage_views()) > 0){
                            String newValue = stat.getPage_views();
                            int nb = Integer.parseInt(newValue);
                            // Bands: 40 becomes 360, 80 becomes 480, 150 becomes 600, 300 becomes
                            // 600, 700 becomes 1050 after rounding 1.5x, and 1000 itself falls in
                            // the 1.5x band; only values above 1000 stay unchanged. A count that
                            // fits a long but not an int fails in parseInt and aborts the whole
                            // run.
                            if(0 <= nb && nb <= 50){
                                newValue = String.valueOf(Math.round(nb*9));
                            }
                            else if(nb >= 51 && nb <=100){
                                newValue = String.valueOf(Math.round(nb*6));
                            }
                            else if(nb >= 101 && nb <= 200){
                                newValue = String.valueOf(Math.round(nb*4));
                            }
                            else if(nb >= 201 && nb <= 500){
                                newValue = String.valueOf(Math.round(nb*2));
                            }
                            else if(nb >= 501 && nb <= 1000){
                                newValue = String.valueOf(Math.round(nb*1.5));
                            }
                            else if(nb >= 1000){
                                newValue = String.valueOf(Math.round(nb));
                            }
                            Random random = new Random();
                            // nextInt(9) returns 0 to 8, so 1 to 9 is added each time a page
                            // matches.
                            int randomNumber = random.nextInt(9) + 1;

                            // Adds to the existing total rather than replacing it, so running the
                            // job twice for the same day counts that day twice.
                            article.setPageViews(article.getPageViews() + Long.valueOf(newValue) + randomNumber);
                            // Records when the job ran, not the day the views belong to.
                            article.setDateDerniereVue(new Date());
                            // Only the first matching entry counts for each article; a later
                            // duplicate URL is ignored.
                            break;
                        }
                    }
                }

                // Saves every online article, including those that matched no entry.
                articleRepository.saveAllAndFlush(articles);
            }
        }
        catch (Exception e){
            // The exception is caught here, so the transactional proxy would otherwise commit;
            // setRollbackOnly below is what discards the changes. A null message is printed and
            // stored as is.
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de mise à jour des statistiques (nombre de vues des articles)", e.getMessage());
            // the articles already counted are managed: roll them back too
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        }
    }

    /**
     * Removes the last n characters: ("abcdef", 2) gives "abcd". n = 0 returns the whole string,
     * and an n above the length throws StringIndexOutOfBoundsException.
     */
    public String cutstring(String str, int n){
        return str.substring(0, str.length() - n);
    }

    /**
     * Builds title, URL and stored count for each online article. Returns an empty list if there
     * are none. The query sets no order.
     */
    public List<Statistiques> getAuteurStatistiques(Long auteurID){
        List<Article> articleList = articleRepository.findByAuteurIDAndStatus(auteurID,  "Validé (en ligne)");
        List<Statistiques> statistiques = new ArrayList<>();
        if(articleList.size() > 0){
            for(Article article : articleList){
                Statistiques statistique = new Statistiques();
                statistique.setPageTitle(article.getTitre());
                statistique.setPageUrl(article.getLink());
                statistique.setPageViews(article.getPageViews());
                statistiques.add(statistique);
            }
        }
        return statistiques;
    }

    /**
     * Not transactional and writes nothing. The raw array is printed to stdout on each call.
     */
    public List<StatcounterPageStats> getAllStatistiques() throws JsonProcessingException {
        LocalDate todayDate = LocalDate.now();
        String yesterdaytoString = todayDate.minusDays(1).toString();

        String day = yesterdaytoString.split("-")[2];
        String month = yesterdaytoString.split("-")[1];
        String year = yesterdaytoString.split("-")[0];
        String granularity = "&g=daily&sd=" + day + "&sm=" + month + "&sy=" + year + "&ed=" + day + "&em=" + month + "&ey=" + year;
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        String t = String.valueOf(timestamp.getTime() / 1000);
        String sha1String = "";
        String finalUrl = "";
        int nbResults = 99999;
        String QueryStringUrlWithoutPwd = "?vn=3&s=popular" + granularity + "&f=json&pi=" + projectID + "&n=" + nbResults + "&t=" + t + "&u=" + Username;
        String QueryStringUrl = "?vn=3&s=popular" + granularity + "&f=json&pi=" + projectID + "&n=" + nbResults + "&t=" + t + "&u=" + Username + APIPassword;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] messageDigest = md.digest(QueryStringUrl.getBytes());
            BigInteger no = new BigInteger(1, messageDigest);
            sha1String = no.toString(16);
            while (sha1String.length() < 40) {
                sha1String = "0" + sha1String;
            }

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        finalUrl = "https://api.statcounter.com/stats/" + QueryStringUrlWithoutPwd + "&sha1=" + sha1String;

        String stats = restTemplate.getForObject(finalUrl, String.class);
        // Strip the response wrapper to keep only the JSON array of page stats
        String statsString = stats.substring(41, stats.length() -1);
        System.out.println("------------------");
        System.out.println(statsString);
        System.out.println("------------------");
        ObjectMapper objectMapper = new ObjectMapper();
        StatcounterPageStats[] statcounterPageStats = objectMapper.readValue(statsString, StatcounterPageStats[].class);
        List<StatcounterPageStats> statsList = Arrays.asList(statcounterPageStats);
        return statsList;
    }
}
