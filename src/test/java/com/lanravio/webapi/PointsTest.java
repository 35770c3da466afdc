/*
 * Checks how the points services recompute monthly friend points and cumulative totals from raw
 * activity rows, and how contributor totals are reloaded from their points rows. Rows are seeded
 * through repositories, and creation dates are rewritten through SQL where they cannot be set on
 * the entity. For friends, the order of service calls matters: the counts are refreshed first, and
 * then the cumulative total adds up the monthly totals.
 */
package com.lanravio.webapi;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.PointsAmi;
import com.lanravio.webapi.entities.PointsContributeur;
import com.lanravio.webapi.entities.Recommandation;
import com.lanravio.webapi.entities.RecommandationAunAmi;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.PointsAmiRepository;
import com.lanravio.webapi.repositories.PointsContributeurRepository;
import com.lanravio.webapi.repositories.RecommandationAunAmiRepository;
import com.lanravio.webapi.repositories.RecommandationRepository;
import com.lanravio.webapi.services.PointsAmiService;
import com.lanravio.webapi.services.PointsContributeurService;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class PointsTest extends WebapiTest {

    @Autowired
    private PointsAmiService pointsAmiService;
    @Autowired
    private PointsContributeurService pointsContributeurService;
    @Autowired
    private AuteurRepository auteurRepository;
    @Autowired
    private PointsAmiRepository pointsAmiRepository;
    @Autowired
    private PointsContributeurRepository pointsContributeurRepository;
    @Autowired
    private RecommandationRepository recommandationRepository;
    @Autowired
    private RecommandationAunAmiRepository recommandationAunAmiRepository;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * The 15th of last month at noon. Every month has a 15th, and noon keeps the timestamp far
     * from the day's edges.
     */
    private final LocalDateTime moisPasse = LocalDate.now().withDayOfMonth(15).minusMonths(1).atTime(12, 0);

    /**
     * The username gets nanoTime appended so it stays unique. The total is preset to 999, so an
     * author the services never touch still reads 999.
     */
    private Auteur auteur(String role) {
        Auteur a = new Auteur();
        a.setUsername(role + System.nanoTime());
        a.setRole(role);
        a.setCentresdinterets(List.of("Sport"));
        a.setTotalPointsCumules(999L);
        return auteurRepository.save(a);
    }

    /**
     * The month label is the French month name plus the year, in the same form the services use.
     * Seven recommendations and three mission points are preset: the 7 must be overwritten by the
     * recount, and the 3 must still be counted in the month total.
     */
    private PointsAmi mois(Long amiId, LocalDateTime jour) {
        PointsAmi p = new PointsAmi();
        p.setAmiId(amiId);
        p.setMois(jour.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.FRENCH)));
        p.setNbRecommandations(7L);
        p.setNbPointsMissions(3L);
        return pointsAmiRepository.save(p);
    }

    private void recommandationAunAmi(Long amiId, LocalDateTime jour) {
        RecommandationAunAmi r = new RecommandationAunAmi();
        r.setAmiID(amiId);
        r = recommandationAunAmiRepository.save(r);
        // The creation date is written through SQL after the save, which puts the row in the month
        // being tested.
        jdbcTemplate.update("update recommandation_aun_ami set date_creation=? where id=?", jour, r.getId());
    }

    private void recommandation(Long amiId, boolean cliquee, LocalDateTime jour) {
        Recommandation r = new Recommandation();
        r.setAuteurid(amiId);
        r.setEstcliquer(cliquee);
        // Converts the local date-time in the system zone to the Date that the click field holds.
        r.setDateClick(Date.from(jour.atZone(ZoneId.systemDefault()).toInstant()));
        recommandationRepository.save(r);
    }

    private void points(Auteur contributeur, Long nb) {
        PointsContributeur p = new PointsContributeur();
        p.setContributeurid(contributeur.getId());
        p.setNbpoints(nb);
        pointsContributeurRepository.save(p);
    }

    /**
     * Reloads the author so the test reads the total the services stored, not the copy held in
     * memory.
     */
    private Long total(Auteur a) {
        return auteurRepository.findById(a.getId()).get().getTotalPointsCumules();
    }

    @Test
    void friendPointsAreRecomputedPerMonth() {
        LocalDateTime maintenant = LocalDateTime.now();
        Auteur ami = auteur("ami");
        Auteur autre = auteur("ami");
        PointsAmi courant = mois(ami.getId(), maintenant);
        PointsAmi passe = mois(ami.getId(), moisPasse);
        recommandationAunAmi(ami.getId(), maintenant);
        recommandationAunAmi(ami.getId(), maintenant);
        recommandationAunAmi(ami.getId(), moisPasse);
        recommandation(ami.getId(), true, maintenant);
        recommandation(ami.getId(), true, moisPasse);
        recommandation(ami.getId(), true, moisPasse);
        recommandation(ami.getId(), false, maintenant);

        // Counts and points per month come first, and the cumulative total reads them last.
        pointsAmiService.updaterecommandationsaunami();
        pointsAmiService.updatearticleslus();
        pointsAmiService.updatePointsCumules();

        // Current month: 2 recommendations at 5 points each give 10, and 1 clicked article at 2
        // points gives 2, so the month total is 10+2+3 mission points = 15. Last month: 1
        // recommendation gives 5 and 2 clicks give 4, so 5+4+3 = 12. The unclicked recommendation
        // is not counted.
        assertThat(List.of(courant, passe)).map(p -> pointsAmiRepository.findById(p.getId()).get())
                .extracting(PointsAmi::getNbRecommandations, PointsAmi::getNbPointsRecommandations,
                        PointsAmi::getNbArticlesLus, PointsAmi::getNbPointsArticlesLus, PointsAmi::getNbPointsMois)
                .containsExactly(tuple(2L, 10L, 1L, 2L, 15L), tuple(1L, 5L, 2L, 4L, 12L));
        // The friend's total is 15+12 = 27. The other friend has no monthly rows and keeps 999.
        assertThat(List.of(ami, autre)).map(this::total).containsExactly(27L, 999L);
    }

    @Test
    void contributorTotalIsTheSumOfItsRows() {
        Auteur contributeur = auteur("auteur");
        Auteur autre = auteur("auteur");
        Auteur sansPoints = auteur("auteur");
        points(contributeur, 100L);
        points(contributeur, 50L);
        points(autre, 100L);

        // Contributor totals are the sum of the points rows: 100+50 = 150, then 100. An author
        // with no rows keeps its preset 999.
        pointsContributeurService.ReloadPointsContributeur();

        assertThat(List.of(contributeur, autre, sansPoints)).map(this::total).containsExactly(150L, 100L, 999L);
    }
}
