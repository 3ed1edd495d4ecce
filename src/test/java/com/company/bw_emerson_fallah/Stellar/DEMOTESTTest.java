/*
 * Runs DEMOTEST.main end to end by feeding menu choices through System.in and capturing everything
 * it prints. Each test gets its own in-memory Horizon server and friendbot, so ledgers never carry
 * over. Before each test the server's URL and the seed of a newly funded 10000-lumen source
 * account go into system properties. The tests then match prompts, messages and balances in the
 * captured text.
 */
package com.company.bw_emerson_fallah.Stellar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import horizon.HorizonStandIn;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.stellar.sdk.KeyPair;

/** Drives DEMOTEST as a user does, against a fresh Horizon stand-in per test. */
class DEMOTESTTest {

    static final String DESTINATION = "GC7G6GPNTD625IJXVMIRN4YTKESTTKJ2GCNOJAGBIGUTOSYR7IZ2DOQX";
    static final String MENU = "1: Create Account \n2: Activate Account \n3: Check Account Balance \n4: Send Transaction \n"
            + "5: Check Source Balance \n6: Check Destination Balance \n7: Back to Menu \n";
    // StringUtil reads horizon.url once, so every test's stand-in takes the first one's port.
    static int port;
    HttpServer horizon;
    KeyPair source = KeyPair.random();

    @BeforeEach
    void startHorizon() throws Exception {
        // On the first test port is still 0, so start picks a free port, which the next line keeps
        // for later tests.
        horizon = HorizonStandIn.start(port);
        port = horizon.getAddress().getPort();
        System.setProperty("horizon.url", "http://localhost:" + port);
        System.setProperty("source.seed", new String(source.getSecretSeed()));
        fund(source.getAccountId());
    }

    @AfterEach
    void stopHorizon() {
        horizon.stop(0);
    }

    /**
     * Uses the program's own friendbot URL and discards the reply; it throws if the friendbot
     * refuses, for example for an account it has already funded.
     */
    static void fund(String accountId) throws Exception {
        new URL(String.format(StringUtil.STELLAR_BOT, accountId)).openStream().close();
    }

    /**
     * Both streams are restored in finally so a throwing main leaves later tests with the real
     * console, and autoflush puts all output in the buffer.
     */
    static String run(String input) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        System.setOut(new PrintStream(printed, true));
        try {
            DEMOTEST.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    void menuIgnoresOtherInputAndExitsInAnyCase() throws Exception {
        assertEquals(MENU + "> hello\n> 9\n>  exit\n> 7\n" + MENU + "> EXIT\nExiting.\n",
                run("hello\n9\n exit\n7\nEXIT\n"));
    }

    @Test
    void createAccountPrintsSeedAndIdOfOneKeyPair() throws Exception {
        // A secret seed is S plus 55 base32 characters and an account id is G plus 55; the line
        // between them is skipped, and the id must be the one derived from the printed seed.
        Matcher printed = Pattern.compile("\n(S[A-Z2-7]{55})\n.*\n(G[A-Z2-7]{55})\n").matcher(run("1\nexit\n"));
        assertTrue(printed.find());
        assertEquals(KeyPair.fromSecretSeed(printed.group(1)).getAccountId(), printed.group(2));
    }

    @Test
    void activatedAccountHoldsFriendbotFunds() throws Exception {
        String printed = run("1\n2\n3\nexit\n");
        assertTrue(printed.contains("Account activated\n> 3\nCHECKING MY ACCOUNTS BALANCE\n"), printed);
        assertTrue(printed.contains("Balance: 10000.0000000\n> exit"), printed);
    }

    @Test
    void unactivatedAccountsAndRefusedActivationAreReported() throws Exception {
        // Checks before activating, activates twice and checks the unfunded destination; the
        // second activation fails because the friendbot refuses an account it already funded.
        String printed = run("1\n3\n2\n2\n6\nexit\n");
        assertTrue(printed.contains("> 3\nCHECKING MY ACCOUNTS BALANCE\nSomething went wrong when checking the balance!"), printed);
        assertTrue(printed.contains("\nAccount activation failed\n> 6\nSomething went wrong when checking the balance!"), printed);
        assertTrue(printed.endsWith("Exiting.\n"), printed);
    }

    @Test
    void paymentMovesFiveHundredLumensAndFee() throws Exception {
        fund(DESTINATION);
        String printed = run("4\n5\n6\nexit\n");
        assertTrue(printed.contains("Success, the payment went through!"), printed);
        // 9499.9999900 is 10000 less the 500 sent and a 100-stroop fee; the destination holds its
        // own 10000 plus 500.
        assertTrue(printed.contains("Source Account: " + source.getAccountId() + "\nBalance: 9499.9999900\n"), printed);
        assertTrue(printed.contains("Destination Account: " + DESTINATION + "\nBalance: 10500.0000000\n"), printed);
    }

    @Test
    void rejectedPaymentIsNotReportedAsSuccess() throws Exception {
        fund(DESTINATION);
        // Each payment costs 500 lumens plus 100 stroops, so after 19 the source holds 499.9998100
        // and the twentieth is underfunded.
        String printed = run("4\n".repeat(20) + "exit\n");
        assertTrue(printed.substring(printed.lastIndexOf("> 4")).contains("Something went wrong when sending the payment!"), printed);
        assertEquals(19, printed.split("Success, the payment went through!").length - 1);
    }

    @Test
    void unusableSourceIsReportedWithoutEndingTheProgram() throws Exception {
        fund(DESTINATION);
        // The first seed is not a valid secret seed and the second is valid but never funded;
        // either way the menu must keep running until exit.
        for (String seed : new String[] {"YOUR_SOURCE_SECRET_SEED", new String(KeyPair.random().getSecretSeed())}) {
            System.setProperty("source.seed", seed);
            String printed = run("4\n5\nexit\n");
            assertTrue(printed.startsWith(MENU), printed);
            assertTrue(printed.contains("Something went wrong when sending the payment!"), printed);
            assertTrue(printed.contains("> 5\nSomething went wrong when checking the balance!"), printed);
            assertTrue(printed.endsWith("Exiting.\n"), printed);
        }
    }

    @Test
    void paymentToMissingDestinationIsNotSent() throws Exception {
        // DESTINATION is not funded here, so no payment is made and the source keeps all 10000
        // lumens.
        String printed = run("4\n5\nexit\n");
        assertTrue(printed.contains("DESTINATION ACCOUNT DOESN'T EXISTS\nEXECUTION TIME"), printed);
        assertTrue(printed.contains("> 5\n\nSource Account: " + source.getAccountId() + "\nBalance: 10000.0000000\n"), printed);
    }
}
