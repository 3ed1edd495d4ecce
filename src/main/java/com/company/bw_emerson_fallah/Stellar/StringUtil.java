package com.company.bw_emerson_fallah.Stellar;

import org.stellar.sdk.Server;

/**
 * Shared testnet endpoints; STELLAR_BOT takes an account id as its single %s.
 */
public class StringUtil {

    // Horizon URL, set by the horizon.url system property (testnet by default)
    public static final String HORIZON_URL = System.getProperty("horizon.url", "https://horizon-testnet.stellar.org");

    // Testnet URL
    public static final Server SERVER = new Server(HORIZON_URL);

    // Stellar Bot as String
    public static final String STELLAR_BOT = HORIZON_URL + "/friendbot?addr=%s";

}
