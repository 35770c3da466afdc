/*
 * Posts payments to the API and reads them back by author, checking that the server sets the date
 * and ignores the date the client sends.
 */
package com.lanravio.webapi;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class PaiementTest extends WebapiTest {

    @Test
    void paymentIsDatedByTheServerAndListedByAuthor() throws Exception {
        // Today in UTC, in the dd/MM/yyyy form the response uses for dates.
        String aujourdhui = LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        // The client sends an old date, but the response carries today's date, so the server sets
        // the date itself.
        mockMvc.perform(post("/api/momar/Paiement").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"auteurID\":5,\"reference\":\"R1\",\"montant\":5000,\"status\":\"payé\",\"date\":\"01/01/2020\"}"))
                .andExpect(jsonPath("$.date").value(aujourdhui));
        // A second payment, for another author and with only two fields, which must not appear in
        // author 5's list.
        mockMvc.perform(post("/api/momar/Paiement").contentType(MediaType.APPLICATION_JSON).content("{\"auteurID\":6,\"reference\":\"R2\"}"));

        // Exactly one payment is listed for author 5, with the values posted and the server-set
        // date.
        mockMvc.perform(get("/api/momar/Paiement/auteur/5"))
                .andExpect(jsonPath("$.length()").value(1))
                .andExpect(jsonPath("$[0].reference").value("R1"))
                .andExpect(jsonPath("$[0].montant").value(5000))
                .andExpect(jsonPath("$[0].status").value("payé"))
                .andExpect(jsonPath("$[0].date").value(aujourdhui));
    }
}
