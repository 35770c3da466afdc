package com.lanravio.webapi;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.List;

import javax.mail.Multipart;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.client.RestTemplate;

/**
 * The program's context on H2, with the crons left to the tests (the scheduler is a mock), outgoing
 * HTTP answered by a MockRestServiceServer on the RestTemplate bean and mail caught by GreenMail;
 * every table is emptied before each test.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
public abstract class WebapiTest {

    protected static final GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());

    static {
        greenMail.start();
    }

    @DynamicPropertySource
    static void mailPort(DynamicPropertyRegistry registry) {
        registry.add("spring.mail.port", () -> greenMail.getSmtp().getPort());
    }

    @MockBean(name = "taskScheduler")
    private TaskScheduler taskScheduler;

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    protected RestTemplate restTemplate;

    @Autowired
    private List<JpaRepository<?, ?>> repositories;

    protected MockRestServiceServer server;

    @BeforeEach
    void reset() throws Exception {
        repositories.forEach(JpaRepository::deleteAll);
        greenMail.purgeEmailFromAllMailboxes();
        server = MockRestServiceServer.bindTo(restTemplate).ignoreExpectOrder(true).build();
    }

    /**
     * The text of a mail's content, its parts joined.
     */
    protected static String texte(Object contenu) throws Exception {
        if (contenu instanceof Multipart m) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < m.getCount(); i++) {
                s.append(texte(m.getBodyPart(i).getContent()));
            }
            return s.toString();
        }
        return contenu.toString();
    }
}
