/*
 * Serves the admin side of the API: it returns connections, articles, authors, bugs and dashboard
 * data as JSON responses with a precomputed Content-Length, and changes article and author state
 * in the database. Deactivating or reactivating an article takes two steps: the request methods
 * only store the status and set the adesactiver or areactiver flag, then two scheduled jobs send
 * the matching status to each flagged article's blog site over its REST API and clear the flags.
 * Creating an author registers the user remotely first, then hashes the password and saves it;
 * opening a session on an author issues a JWT and records a Connexion.
 */
package com.lanravio.webapi.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanravio.webapi.LesDTOs.ArticleAdminDTO;
import com.lanravio.webapi.LesDTOs.AuteurPwdDTO;
import com.lanravio.webapi.dto.ArticleWpDesactiver;
import com.lanravio.webapi.dto.AuteurWP;
import com.lanravio.webapi.dto.DashbordStats;
import com.lanravio.webapi.entities.Article;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Bugs;
import com.lanravio.webapi.entities.Connexion;
import com.lanravio.webapi.enumeration.SubdomainsPaysEnum;
import com.lanravio.webapi.mapstruct.AuteurMapper;
import com.lanravio.webapi.repositories.ArticleRepository;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.ConnexionRepository;
import com.lanravio.webapi.response.UserInfoResponse;
import com.lanravio.webapi.security.jwt.JwtUtils;
import com.lanravio.webapi.security.services.UserDetailsServiceImpl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Service
public class AdminService {

	@Autowired
	private AuteurRepository auteurRepository;
	
	@Autowired
	private ArticleRepository articleRepository;
	
	@Autowired
	private ConnexionRepository connexionRepository;
	
	@Autowired
	private PhotoService photoService;
	
	@Autowired
	private BCryptPasswordEncoder bCryptPasswordEncoder;
	
	@Autowired
	private RestTemplate restTemplate;
	
	@Autowired
	private ObjectMapper mapper;
	
	@Autowired
	private BugService bugService;
	
	@Autowired 
	private AuteurMapper auteurMapper;
	

	@Autowired
	private UserDetailsServiceImpl userDetailsService;
	
	@Autowired
	AuthenticationManager authenticationManager;
	
	@Autowired
	JwtUtils jwtUtils;
	
	/**
	 * Credential strings for the remote blog sites, each Base64-encoded as-is (platform default
	 * charset) into an HTTP Basic header: userPass is used when an article's subdomain equals the
	 * SN subdomain and for every author creation, userPassci for any other subdomain.
	 */
	@Value("${wordpress.admin.userpassci}")
	String userPassci;
	@Value("${wordpress.admin.userpass}")
	String userPass;

	
	 public ResponseEntity<List<Connexion>> getAllConnexion() throws JsonProcessingException {
		 List<Connexion> connexions = connexionRepository.findByOrderByDateConnexionDesc();	
		
		 
		 // Calculate the content length
		    long contentLength = mapper.writeValueAsString(connexions).getBytes(StandardCharsets.UTF_8).length;

		    // Set the Content-Length header
		    HttpHeaders headers = new HttpHeaders();
		    // The length comes from serializing the list once with the injected mapper, so it
		    // matches the body only while the message converter that writes the response produces
		    // the same JSON bytes; every list method below relies on the same rule.
		    headers.setContentLength(contentLength);

		    // Return the response with the content length header set
		    return ResponseEntity.ok()
		        .headers(headers)
		        .body(connexions);
	    }
	 
	 /**
	  * Ends a session by stamping the current time as finSession on the Connexion whose id is
	  * given as text; a non-numeric id throws NumberFormatException and an unknown id makes
	  * Optional.get throw NoSuchElementException, so nothing is saved in either case.
	  */
	 @Transactional
	 public String Deconnexion(String idconnexion) throws ParseException {
		
			Connexion connexion = connexionRepository.findById(Long.valueOf(idconnexion)).get();
			
			 connexion.setFinSession(new java.util.Date());
			 connexionRepository.save(connexion);		

			return "Déconnexion réussie";
	    }
	 
	 
	    /**
	     * Builds the admin article list: only articles in the three statuses below, newest first,
	     * each paired with its author entity.
	     */
	    public ResponseEntity<List<ArticleAdminDTO>> getAllArticles() throws IOException {
	    	List<String> statusList = new ArrayList<>();
			statusList.add("Validation en cours");
			statusList.add("Validé (en ligne)");
			statusList.add("Rejeté");
	        List<Article> articles = articleRepository.findByStatusInOrderByDateCreationDesc(statusList);
	        
	        List<ArticleAdminDTO> articlesAdmin = new ArrayList<>();
	        
	        // The empty check only skips the loop; with no match the method still returns 200 with
	        // an empty list and a matching length.
	        if (!articles.isEmpty()) {
	        	 for (Article article : articles) {
	        		 System.out.println("id de l'article: "+article.getId());
	        		 System.out.println("image de l'article: "+article.getImage82());
	        		 // Articles without image82 keep null; otherwise the stored value is replaced
	        		 // by whatever photoService.getPhoto82 returns for it, before serialization.
	        		 if (article.getImage82() != null) {
	        			 article.setImage82(photoService.getPhoto82(article.getImage82()));
	        		 }
	        		 // The body text is blanked so the list carries only article metadata; the
	        		 // loaded article objects themselves are changed.
	        		 article.setContenu("");
	        		 ArticleAdminDTO articleAdmin = new ArticleAdminDTO();
	        		 
	        		 articleAdmin.setArticle(article);
	        		 // Each article needs an existing author: an auteurID with no matching row
	        		 // makes Optional.get throw NoSuchElementException and aborts the whole
	        		 // response.
	        		 articleAdmin.setAuteur(auteurRepository.findById(article.getAuteurID()).get());
	        		 
	        		 articlesAdmin.add(articleAdmin);
	        		 
	        	 }  
	        } 
	        
	        // Convert the POJOs to JSON
		    long contentLength = mapper.writeValueAsString(articlesAdmin).getBytes(StandardCharsets.UTF_8).length;

		    // Set the Content-Length header
		    HttpHeaders headers = new HttpHeaders();
		    headers.setContentLength(contentLength);

		    // Return the response with the content length header set
		    return ResponseEntity.ok()
		        .headers(headers)
		        .body(articlesAdmin);
	    }
	    
	    /******************************* Desactivation des articles ******************************/
	    
	    @Transactional
	    public String DeactivateArticle(String id) {
	    	
	        // Only marks the article in the database; DeactivateArticlesInWP later picks it up
	        // through the Rejeté status and the adesactiver flag. An unknown id saves nothing but
	        // still returns the success message.
	        Optional<Article> article = articleRepository.findById(Long.valueOf(id));
	        
	        if (article.isPresent()) {
	            Article article1 = article.get();
	            HttpHeaders headers = new HttpHeaders();
	            String authHeader = "";
	            if (article1.getSousdomaine().equals(SubdomainsPaysEnum.SN.getSubdomain())) {
	                authHeader = "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes());
	            }else {
	                authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());
	            }
	            headers.set("Authorization", authHeader);
	            
	            ArticleWpDesactiver articleWpDesactiver = new ArticleWpDesactiver();
	            // lastStatus must be copied before the status is overwritten, since reactivation
	            // restores it; deactivating the same article twice stores Rejeté as lastStatus,
	            // which reactivation would then restore.
	            article1.setLastStatus(article1.getStatus());
	            article1.setAdesactiver(true);
	            article1.setStatus("Rejeté");
	            article1.setDatemodification(new Date());

	            articleRepository.save(article1);
	        }
	        return "Article désactivé";
	    }
	    
	    @Transactional
	    public String DeactivateArticles(List<Long> ids) {
	    	
	    	// findAllById skips ids with no row, so unknown ids are ignored and an empty match
	    	// saves nothing; the other list-based methods behave the same way.
	    	List<Article> articles = articleRepository.findAllById(ids);
	    	if (!articles.isEmpty()) {
	    		
	    		HttpHeaders headers = new HttpHeaders();
	            String authHeader = ""; 
	    		
	    		for (Article article : articles) {
	    			headers = new HttpHeaders();
	    			if (article.getSousdomaine().equals(SubdomainsPaysEnum.SN.getSubdomain())) {
		                authHeader = "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes());
		            }else {
		                authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());
		            }
		            headers.set("Authorization", authHeader);
		            ArticleWpDesactiver articleWpDesactiver = new ArticleWpDesactiver();
		            
				}
	    		
	    		// Same state change as DeactivateArticle for each found article, written in one
	    		// saveAll within the transaction.
	    		for (Article article : articles) {
                    article.setLastStatus(article.getStatus());
		            article.setAdesactiver(true);
		            article.setStatus("Rejeté");
		            article.setDatemodification(new Date());
				}
	    		
	    		articleRepository.saveAll(articles);
	    		
	    	}
	    	
	    	
	        return "Articles désactivés";
	    }
	    
	    /******************************* Réactivation des articles ******************************/
	    
	    @Transactional
	    public String ReactivateArticle(String id) {
	    	
	        // Only sets areactiver; the status stays Rejeté until ReactivateArticlesInWP sends the
	        // old status to the blog and copies lastStatus back. That job selects only Rejeté
	        // articles, so flagging an article in any other status has no remote effect.
	        Optional<Article> article = articleRepository.findById(Long.valueOf(id));
	        
	        if (article.isPresent()) {
	            Article article1 = article.get();

	            article1.setAreactiver(true);
	            article1.setDatemodification(new Date());

	            articleRepository.save(article1);
	        }
	        return "Article réactivé";
	    }
	    
	    @Transactional
	    public String ReactivateArticles(List<Long> ids) {
	    	
	    	// Batch form of ReactivateArticle; ids with no row are skipped.
	    	List<Article> articles = articleRepository.findAllById(ids);
	    	if (!articles.isEmpty()) {
	    		
	    		for (Article article : articles) {
	    			article.setAreactiver(true);
	    			article.setDatemodification(new Date());
	    		}
	    		
	    		articleRepository.saveAll(articles);
	    		
	    	}
	    	
	        return "Articles réactivés";
	    }
	    
	    /******************************* Tache Planifiée ******************************/
		
		@Transactional
	    @Scheduled(cron = "0 */10 * * * *", zone = "GMT")
		public void DeactivateArticlesInWP() {
			// Runs at second 0 of every tenth minute in GMT, that is minutes 0, 10, 20 and so on
			// of each hour. Each flagged article is switched to pending on its own site with a PUT
			// to its subdomain followed by /wp-json/wp/v2/posts/ and its wordpressID.
			List<Article> articles = articleRepository.findByStatusAndAdesactiver("Rejeté", true);
	    	if (!articles.isEmpty()) {
	    		
	    		HttpHeaders headers = new HttpHeaders();
	            String authHeader = ""; 
	            ArticleWpDesactiver articleWpDesactiver = new ArticleWpDesactiver();
	    		
	    		for (Article article : articles) {
	    			
	    			// A fresh header set per article, since articles can belong to different sites
	    			// and so need different credentials.
	    			headers = new HttpHeaders();
	    			if (article.getSousdomaine().equals(SubdomainsPaysEnum.SN.getSubdomain())) {
		                authHeader = "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes());
		            }else {
		                authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());
		            }
		            headers.set("Authorization", authHeader);
		            articleWpDesactiver = new ArticleWpDesactiver();
		            articleWpDesactiver.setStatus("pending");
		            
		            HttpEntity<ArticleWpDesactiver> requestEntity = new HttpEntity<>(articleWpDesactiver, headers);
	                // The response body is read and discarded; a failing call throws out of the
	                // loop, the transaction rolls back and every flag stays set, so articles
	                // already updated remotely receive the same PUT again on the next run.
	                restTemplate.exchange(article.getSousdomaine() + "/wp-json/wp/v2/posts/" + article.getWordpressID(), HttpMethod.PUT,
		                    requestEntity, String.class).getBody();
	                
	                article.setAdesactiver(false);
	    		}
	    		
	    		// Cleared flags reach the database only through this save, after every remote call
	    		// in the loop succeeded.
	    		articleRepository.saveAll(articles);
	    		
	    	}
		}
		
		@Transactional
	    @Scheduled(cron = "0 */10 * * * *", zone = "GMT")
		public void ReactivateArticlesInWP() {
			// Same schedule as the deactivation job; picks articles still Rejeté with areactiver
			// set, asks their site to restore the post's earlier state, then restores the local
			// status.
			List<Article> articles = articleRepository.findByStatusAndAreactiver("Rejeté", true);
	    	if (!articles.isEmpty()) {
	    		
	    		HttpHeaders headers = new HttpHeaders();
	            String authHeader = ""; 
	            ArticleWpDesactiver articleWpDesactiver = new ArticleWpDesactiver();
	    		
	    		for (Article article : articles) {
	    			
	    			headers = new HttpHeaders();
	    			if (article.getSousdomaine().equals(SubdomainsPaysEnum.SN.getSubdomain())) {
		                authHeader = "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes());
		            }else {
		                authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());
		            }
		            headers.set("Authorization", authHeader);
		            articleWpDesactiver = new ArticleWpDesactiver();
			        // lastStatus decides the remote status: Validation en cours maps to draft,
			        // Validé (en ligne) maps to publish.
			        switch (article.getLastStatus()) {
		            case "Validation en cours":
		            	articleWpDesactiver.setStatus("draft");
		                break;
		            case "Validé (en ligne)":
		            	articleWpDesactiver.setStatus("publish");
		                break;
					// Any other lastStatus leaves the request's status unset, yet the local status
					// is still restored and the flag cleared below.
					default:
						break;
		            }
		            
		            HttpEntity<ArticleWpDesactiver> requestEntity = new HttpEntity<>(articleWpDesactiver, headers);
	                restTemplate.exchange(article.getSousdomaine() + "/wp-json/wp/v2/posts/" + article.getWordpressID(), HttpMethod.PUT,
		                    requestEntity, String.class).getBody();
	                
	                article.setAreactiver(false);
	                // Copying lastStatus back is what undoes the switch to Rejeté made by
	                // DeactivateArticle.
	                article.setStatus(article.getLastStatus());
	    		}
	    		
	    		articleRepository.saveAll(articles);
	    		
	    	}
		}
	    
	    /******************************* Gérer les auteurs ******************************/
	    
	    public ResponseEntity<List<Auteur>> getAllAuteur() throws JsonProcessingException {
	    	 // All authors, newest first; each password is replaced by an empty string on the
	    	 // loaded entity before serialization, so stored hashes do not appear in the response.
	    	 List<Auteur> auteurs = auteurRepository.findByOrderByDateCreationDesc();
		        
	        if (!auteurs.isEmpty()) {
	        	 for (Auteur auteur : auteurs) {
	        		 auteur.setPassword("");
	        	 }  
	        } 
	        
		    long contentLength = mapper.writeValueAsString(auteurs).getBytes(StandardCharsets.UTF_8).length;

		    HttpHeaders headers = new HttpHeaders();
		    headers.setContentLength(contentLength);

		    return ResponseEntity.ok()
		        .headers(headers)
		        .body(auteurs);
	    }
	    
	    @Transactional
	    public Auteur CreateAuteur(Auteur auteur) {
	    	
	        // Returns null without any remote call when an unblocked author already uses this
	        // username; a blocked author with the same username does not prevent creation.
	        Boolean b = auteurRepository.existsByUsernameAndBloquer(auteur.getUsername(), false);
	        if (b) {
	            return null;
	        }
	        
	        // The remote user receives the password as given, so this copy has to be taken before
	        // the password is hashed further down.
	        AuteurWP auteurWP = new AuteurWP();
	        auteurWP.setPassword(auteur.getPassword());
	        auteurWP.setUsername(auteur.getUsername());
	        
	     // Create a SimpleDateFormat object with the desired format
	        String dateFormat = "dd/MM/yyyy";
	        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
	        // Format the current date and time using the SimpleDateFormat object
	        String today = simpleDateFormat.format(new Date());
	        // The remote email is PL-, today's date as dd/MM/yyyy in the server's default time
	        // zone, a dash and the given email; the local email is replaced afterwards with one
	        // built from the username.
	        String emailWP = "PL-" + today + "-" + auteur.getEmail();
	        
	        auteurWP.setEmail(emailWP);

	        HttpHeaders headers = new HttpHeaders();
	        // Author creation always uses the userPass credentials, whichever site the author will
	        // write for.
	        String authHeader = "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes());
	        headers.set("Authorization", authHeader);

	        HttpEntity<AuteurWP> requestEntity = new HttpEntity<>(auteurWP, headers);

	        try {
	            // Worked example: a body beginning {"id":57,"name": splits on commas to {"id":57,
	            // then on colons to 57. A body whose first field is not a numeric id makes
	            // Long.valueOf throw.
	            String response = restTemplate.exchange("https://sn.blog.example/wp-json/wp/v2/users", HttpMethod.POST, requestEntity, String.class).getBody();

	            // The WordPress user id is the value of the first field of the JSON response
	            Long id = Long.valueOf(response.split(",")[0].split(":")[1]);
	            auteur.setEmail(auteur.getUsername()+"@blog.example");
	            auteur.setWordpressID(id);
	            String pwd = bCryptPasswordEncoder.encode(auteur.getPassword());
	            auteur.setPassword(pwd);
	            auteur.setDateCreation(new Date());
	            auteur.setPays("Sénégal");
	            auteur.setBloquer(false);
	            auteur.setMailenvoyer(false);
	        } catch (Exception e) {
	            // Any failure is rethrown as a RuntimeException, so the transaction rolls back and
	            // no author is saved; a user already created remotely stays there.
	            throw new RuntimeException("Error: " + e.getMessage());
	        }

	        // The save happens only after the remote user exists and its id is stored in
	        // wordpressID.
	        return auteurRepository.save(auteur);
	    }
	    
	    @Transactional
	    public String UpdatePasswordAuteur(String id, String newpwd) {
	        // Stores a BCrypt hash of the new password; an unknown id changes nothing but still
	        // returns the success message.
	        Optional<Auteur> auteur = auteurRepository.findById(Long.valueOf(id));

	        if (auteur.isPresent()) {
	            Auteur auteur1 = auteur.get();

	            String pwd = bCryptPasswordEncoder.encode(newpwd);
	            auteur1.setPassword(pwd);
	            auteur1.setDateModification(new Date());

	            auteurRepository.save(auteur1);
	        }

	        return "Mot de passe modifié";
	    }
	    
	    /**
	     * This method and ReactiverAuteur only flip the bloquer flag and stamp the modification
	     * date; that flag is what CreateAuteur checks when deciding whether a username is taken.
	     */
	    @Transactional
	    public String BloquerAuteur(String id) {
	    	
	        Optional<Auteur> auteur = auteurRepository.findById(Long.valueOf(id));
	        
	        if (auteur.isPresent()) {
	            Auteur auteur1 = auteur.get();

	            auteur1.setBloquer(true);
	            auteur1.setDateModification(new Date());

	            auteurRepository.save(auteur1);
	        }
	        return "Auteur bloqué";
	    }
	    
	    @Transactional
	    public String ReactiverAuteur(String id) {
	    	
	        Optional<Auteur> auteur = auteurRepository.findById(Long.valueOf(id));
	        
	        if (auteur.isPresent()) {
	            Auteur auteur1 = auteur.get();

	            auteur1.setBloquer(false);
	            auteur1.setDateModification(new Date());

	            auteurRepository.save(auteur1);
	        }
	        return "Auteur réactivé";
	    }
	    
	    /**
	     * Batch forms of blocking and reactivating; ids with no row are skipped by findAllById.
	     */
	    @Transactional
	    public String BloquerAuteurs(List<Long> ids) {
	    	
	    	List<Auteur> auteurs = auteurRepository.findAllById(ids);
	    	if (!auteurs.isEmpty()) {
	    		
	    		for (Auteur auteur : auteurs) {
	    			auteur.setBloquer(true);
	    			auteur.setDateModification(new Date());
	    		}
	    		
	    		auteurRepository.saveAll(auteurs);
	    		
	    	}
	    	
	        return "Auteurs bloqués";
	    }
	    
	    @Transactional
	    public String ReactiverAuteurs(List<Long> ids) {
	    	
	    	List<Auteur> auteurs = auteurRepository.findAllById(ids);
	    	if (!auteurs.isEmpty()) {
	    		
	    		for (Auteur auteur : auteurs) {
	    			auteur.setBloquer(false);
	    			auteur.setDateModification(new Date());
	    		}
	    		
	    		auteurRepository.saveAll(auteurs);
	    		
	    	}
	    	
	        return "Auteurs réactivés";
	    }
	    
	    @Transactional
	    public UserInfoResponse SeConnecterAuCompteAuteur(String username, String pwd) {
	    	
	    	// Returns null for an unknown username; otherwise it authenticates as that author and
	    	// issues a JWT built from the username, the stored password value and the author id.
	    	Auteur auteur = auteurRepository.findByUsername(username);
	    	
	    	if (auteur == null) {
	    		return null;
	    	}

		        // LoadUserByUsername
		    final UserDetails userDetails = userDetailsService.loadUserByUsername(username);
		 
		    UsernamePasswordAuthenticationToken authentication;
		    
		    // The authentication carries the user's authorities and no credentials, and lives in
		    // the current thread's security context for the rest of this request.
		    authentication = new UsernamePasswordAuthenticationToken(userDetails, null,userDetails.getAuthorities());
		    
		    SecurityContextHolder.getContext().setAuthentication(authentication);
		    
		    String token = jwtUtils.generateTokenFromUsername(userDetails.getUsername(),userDetails.getPassword(),auteur.getId());
		    
		    Date date =  new Date(); 
		    
		    UserInfoResponse userInfoResponse = new UserInfoResponse();
		    
		    // Looks for a connection with the lowercased username and exactly this Date value;
		    // when none matches, a new Connexion is saved and its generated id returned, otherwise
		    // the found record's id is reused.
		    Connexion con = connexionRepository.findFirstByUsernameAndDateConnexion(username.toLowerCase(), date);
		    
		    if(con == null) {
		    	
		    	Connexion connexion = new Connexion();
				connexion.setUsername(username.toLowerCase());
				connexion.setToken(token);
				connexion.setDebutSession(date);
				connexion.setResultat("Connecté");
				connexion.setDateConnexion(date);
				connexion.setBug(false);
				 
				Connexion connexion1 = connexionRepository.save(connexion);
				// 86400000 is 24 × 60 × 60 × 1000 milliseconds, passed as duree.
				userInfoResponse = new UserInfoResponse(token, auteur, 86400000,connexion1.getId()); // une journée
		    } else {
		    	
		    	userInfoResponse = new UserInfoResponse(token, auteur, 86400000,con.getId()); // une journée
		    }
		    
		    return userInfoResponse;
	    }
	    
	    
	    
public ResponseEntity<List<AuteurPwdDTO>> getAllAuteurPwdDtos() throws JsonProcessingException {
	    	
	    	// Maps every author whose role is not admin to AuteurPwdDTO through auteurMapper.
	    	List<Auteur> auteurs = auteurRepository.findByRoleNot("admin");
	    	
	    	if (!auteurs.isEmpty()) {
	    		
	    		List<AuteurPwdDTO> auteurPwdDTOS = auteurMapper.AuteursToAuteurPwdDTO(auteurs);
	    		
	    		long contentLength = mapper.writeValueAsString(auteurPwdDTOS).getBytes(StandardCharsets.UTF_8).length;

                HttpHeaders headers = new HttpHeaders();
                headers.setContentLength(contentLength);

                return ResponseEntity.ok()
                    .headers(headers)
                    .body(auteurPwdDTOS);
	    	}
	    	 	    
	        
	        // With no such author the method returns null instead of an empty list response, so
	        // callers must handle a null ResponseEntity.
	        return null;
	    }
	    
	    /******************************* Statistiques de l'application ******************************/
	    
	    public ResponseEntity<List<DashbordStats>> getAdminDashboardStats() throws JsonProcessingException {
	    	
	    	// One dashboard entry per article of any status, holding its status and creation time
	    	// as dd/MM/yyyy HH:mm:ss.
	    	List<Article> articles = articleRepository.findAll();
	    	
	    	List<DashbordStats> dashbordStats = new ArrayList<>();

	    	// A new SimpleDateFormat per call is needed because that class is not thread-safe and
	    	// must not be shared between requests.
	    	SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	    	
	        if (!articles.isEmpty()) {
	        	 for (int i=0; i<articles.size(); i++) {
	        		 DashbordStats dashbordStats1 = new DashbordStats(articles.get(i).getStatus(), format.format(articles.get(i).getDateCreation()));
	        		 dashbordStats.add(dashbordStats1);
	        	 }  
	        } 
	        
		    long contentLength = mapper.writeValueAsString(dashbordStats).getBytes(StandardCharsets.UTF_8).length;

		    HttpHeaders headers = new HttpHeaders();
		    headers.setContentLength(contentLength);

		    return ResponseEntity.ok()
		        .headers(headers)
		        .body(dashbordStats);
	    }
	    
	    public ResponseEntity<List<Article>> getAdminStatistiques() throws IOException {
	    	
	    	// Only online articles, newest first, with image82 resolved through photoService and
	    	// the body text blanked, as in getAllArticles.
	    	List<Article> articles = articleRepository.findByStatusOrderByDateCreationDesc("Validé (en ligne)");
	        
	        if (!articles.isEmpty()) {
	        	 for (Article article : articles) {
	        		 
	        		 if (article.getImage82() != null) {
	        			 article.setImage82(photoService.getPhoto82(article.getImage82()));
	        		 }
	        		 article.setContenu("");
	        		 
	        	 }  
	        } 
	        
		    long contentLength = mapper.writeValueAsString(articles).getBytes(StandardCharsets.UTF_8).length;

		    HttpHeaders headers = new HttpHeaders();
		    headers.setContentLength(contentLength);

		    return ResponseEntity.ok()
		        .headers(headers)
		        .body(articles);

	    }
	    
	    @Transactional
	    public ResponseEntity<List<Bugs>> getAllBugs() throws JsonProcessingException {
	    	
	    	// The bug list comes entirely from BugService; this method only adds the
	    	// Content-Length header.
	    	List<Bugs> bugsList = bugService.getAllBugs();
	    	
	    	long contentLength = mapper.writeValueAsString(bugsList).getBytes(StandardCharsets.UTF_8).length;

		    HttpHeaders headers = new HttpHeaders();
		    headers.setContentLength(contentLength);

		    return ResponseEntity.ok()
		        .headers(headers)
		        .body(bugsList);
	    }
	    
}
