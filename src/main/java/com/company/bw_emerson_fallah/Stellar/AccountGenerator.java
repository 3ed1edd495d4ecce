package com.company.bw_emerson_fallah.Stellar;

import org.stellar.sdk.KeyPair;

public class AccountGenerator {

    // Generate new Stellar KeyPair
    public KeyPair generateKeyPair()
    {
        // Each call yields a new random key pair; nothing is cached.
        KeyPair key = KeyPair.random();

        return key;
    }

    // Generate new Stellar Account
    public WalletManager createStellarAccount(KeyPair keyPair)
    {
        WalletManager wallet = new WalletManager(keyPair);

        return wallet;
    }

}
