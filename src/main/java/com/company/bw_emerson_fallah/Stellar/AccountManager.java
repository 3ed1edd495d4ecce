package com.company.bw_emerson_fallah.Stellar;

import java.io.IOException;

import org.stellar.sdk.FormatException;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.requests.ErrorResponse;

public class AccountManager {

    /**
     * Replaced by createAccount; other menu options act on whatever instance is current.
     */
    WalletManager manager = new WalletManager();
    /**
     * Native lumens as a decimal string, sent unchanged as the payment amount.
     */
    final String AMOUNT = "500";
    final String sourceKey = System.getProperty("source.seed", "YOUR_SOURCE_SECRET_SEED");
    final String destinationKey = "GC7G6GPNTD625IJXVMIRN4YTKESTTKJ2GCNOJAGBIGUTOSYR7IZ2DOQX";
    /**
     * Built at construction, so the destination id is parsed before any menu option runs; the
     * source seed is parsed when a payment or the source balance needs it.
     */
    TransactionManager transaction = new TransactionManager(sourceKey,destinationKey);

    public AccountManager() { }

    // Create Account
    public void createAccount() throws InterruptedException
    {
        System.out.println("================================= ");
        System.out.println();
        System.out.println("Generate Stellar KeyPair for Source: ");
        // Wait 500 milliseconds
        Thread.sleep(500);
        // Create AccountGenerator
        AccountGenerator accountGenerator = new AccountGenerator();
        // Generate KeyPair
        KeyPair keyPair = accountGenerator.generateKeyPair();
        // Wait 500 milliseconds
        Thread.sleep(500);
        System.out.println("KeyPair for source generated... ");
        // Wait 500 milliseconds
        Thread.sleep(500);
        System.out.println("Generate Stellar Account for Source: ");
        // Create WalletManager
        manager = accountGenerator.createStellarAccount(keyPair);
        //Set the Secret Seed
        manager.setSecretSeed();
        //Set the Account Id
        manager.setAccountId();
        System.out.println("Stellar account for source created... ");
        System.out.println("================================= ");
        System.out.println();
        // Print new account information
        System.out.println("Verify the new account by getting the secret seed...: ");
        // Get and print the Secret Seed
        System.out.println(manager.getSecretSeed());
        System.out.println("Verify the new account by getting the public address...: ");
        // Get and print the Public Address
        System.out.println(manager.getAccountId());
        System.out.println("================================= ");
    }

    // Activate Account
    public void activateAccount() {
        System.out.println("In order to send/receive money activate account by sending Lumens to your account: ");
        System.out.println("Activating Account... ");
        boolean activated = manager.activateAccount();
        System.out.println();
        System.out.println(activated ? "Account activated" : "Account activation failed");
    }

    // Check Account Balance
    public void checkAccountBalance() throws IOException {
        System.out.println("CHECKING MY ACCOUNTS BALANCE");
        try {
            manager.checkAccountBalance();
        } catch (ErrorResponse e) {
            // Horizon answers 404 for an account that is not activated yet
            System.out.println("Something went wrong when checking the balance!");
            System.out.println(e.getMessage());
        }
    }

    // Send Payment
    public void sendTransaction()
    {
        System.out.println("================================= ");
        System.out.println("Sending Payment ........ ");
        System.out.println("================================= ");
        // Start time
         long startTime = getCurrentTime();
        // Run transaction
        transaction.sendTransaction(AMOUNT);
        // End time
         long endTime = getCurrentTime();
        // Get task execution time
         long executionTime = endTime - startTime;
        // Display performance measurement
         System.out.println("EXECUTION TIME: " + executionTime + " milliseconds.");
    }

    // Menu
    public void menu()
    {
        // Numbers must match the cases handled in DEMOTEST's loop.
        System.out.println("1: Create Account ");
        System.out.println("2: Activate Account ");
        System.out.println("3: Check Account Balance ");
        System.out.println("4: Send Transaction ");
        System.out.println("5: Check Source Balance ");
        System.out.println("6: Check Destination Balance ");
        System.out.println("7: Back to Menu ");
    }

    public void checkSourceBalance() throws IOException {
        try {
            transaction.checkSourceBalance();
        } catch (ErrorResponse | IllegalArgumentException | FormatException e) {
            System.out.println("Something went wrong when checking the balance!");
            System.out.println(e.getMessage());
        }
    }

    public void checkDestinationBalance() throws IOException {
        try {
            transaction.checkDestinationBalance();
        } catch (ErrorResponse e) {
            System.out.println("Something went wrong when checking the balance!");
            System.out.println(e.getMessage());
        }
    }

    public long getCurrentTime()
    {
        return System.currentTimeMillis();
    }

}
