package com.company.bw_emerson_fallah.Stellar;

import org.stellar.sdk.Server;

/**
 * Shared testnet endpoints; STELLAR_BOT takes an account id as its single %s.
 */
public class StringUtil {

    // Testnet URL
    public static final Server SERVER = new Server("https://horizon-testnet.stellar.org");

    // Stellar Bot as String
    public static final String STELLAR_BOT = "https://horizon-testnet.stellar.org/friendbot?addr=%s";

}
