package com.company.bw_emerson_fallah.Stellar;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.stellar.sdk.KeyPair;
import org.stellar.sdk.responses.AccountResponse;

public class WalletManager {

    private KeyPair keyPair;
    private String secretSeed, accountId;

    // Default Constructor
    public WalletManager() {}

    // Constructor
    public WalletManager(KeyPair keyPair)
    {
        this.keyPair = keyPair;
    }

    // Set the Secret Seed from the key pair
    public void setSecretSeed()
    {
        secretSeed = new String(keyPair.getSecretSeed());
    }

    // Set the Account Id from the key pair
    public void setAccountId()
    {
        accountId = keyPair.getAccountId();
    }

    public String getSecretSeed()
    {
        return secretSeed;
    }

    public String getAccountId()
    {
        return accountId;
    }

    // Fund the account through the friendbot, print its answer and tell whether it funded it
    public boolean activateAccount()
    {
        try (InputStream response = new URL(String.format(StringUtil.STELLAR_BOT, accountId)).openStream()) {
            System.out.println(new String(response.readAllBytes(), StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            System.out.println(e.getMessage());
            return false;
        }
    }

    // Print the account id and its balances
    public void checkAccountBalance() throws IOException {
        AccountResponse account = StringUtil.SERVER.accounts().account(accountId);
        System.out.println();
        System.out.println("Account: " + accountId);
        for (AccountResponse.Balance balance : account.getBalances())
        {
            System.out.println(String.format("Balance: %s",balance.getBalance()));
        }
    }

}
