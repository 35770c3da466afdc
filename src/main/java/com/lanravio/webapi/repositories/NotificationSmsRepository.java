/*
 * Spring Data queries over NotificationSms by sent flag, by batch lotenvoi and by link parameter.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.NotificationSms;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface NotificationSmsRepository extends JpaRepository<NotificationSms, Long> {
    List<NotificationSms> findByEstenvoyerAndLotenvoi(Boolean estenvoyer, String lotenvoi);
    List<NotificationSms> findByEstenvoyer(Boolean estenvoyer);
    NotificationSms findByParametrelien(String parametrelien);
    /**
     * Matches only while dateexpiration is on or after the date passed in.
     */
    NotificationSms findByParametrelienAndDateexpirationGreaterThanEqual(String parametrelien, Date dateactuelle);
    /**
     * Returns the row with the highest id, or null when the table is empty.
     */
    NotificationSms findFirstByOrderByIdDesc();
}
