package com.lanravio.webapi;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.client.RestTemplate;

/**
 * The program's context on H2, with the crons left to the tests (the scheduler is a mock), outgoing
 * HTTP answered by a MockRestServiceServer on the RestTemplate bean and mail caught by GreenMail.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
public abstract class WebapiTest {

    protected static final GreenMail greenMail = new GreenMail(new ServerSetup(3925, "127.0.0.1", "smtp"));

    static {
        greenMail.start();
    }

    @MockBean(name = "taskScheduler")
    private TaskScheduler taskScheduler;

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    protected RestTemplate restTemplate;

    protected MockRestServiceServer server;

    @BeforeEach
    void resetOutside() throws Exception {
        greenMail.purgeEmailFromAllMailboxes();
        server = MockRestServiceServer.bindTo(restTemplate).ignoreExpectOrder(true).build();
    }
}
