package com.company.bw_emerson_fallah.Stellar;

import org.stellar.sdk.KeyPair;

public class AccountGenerator {

    // Generate new Stellar KeyPair
    public KeyPair generateKeyPair()
    {
        // Each call yields a new random key pair; nothing is cached.
        return KeyPair.random();
    }

    // Generate new Stellar Account
    public WalletManager createStellarAccount(KeyPair keyPair)
    {
        return new WalletManager(keyPair);
    }

}
