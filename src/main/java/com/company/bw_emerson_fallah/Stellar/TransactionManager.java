/*
 * Sends native-asset payments through Horizon from a source account, known only by its secret
 * seed, to a fixed destination account, and prints the balances of both. sendTransaction first
 * asks doesAccountExist whether the destination is there. Only then does submitTransaction load
 * the source account, have setUpTransaction build and sign the payment, and submit it. The source
 * KeyPair is never stored; getSource derives it from the seed on each call.
 */
package com.company.bw_emerson_fallah.Stellar;

import java.io.IOException;

import org.stellar.sdk.AccountRequiresMemoException;
import org.stellar.sdk.AssetTypeNative;
import org.stellar.sdk.FormatException;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.Memo;
import org.stellar.sdk.Network;
import org.stellar.sdk.PaymentOperation;
import org.stellar.sdk.Transaction;
import org.stellar.sdk.requests.ErrorResponse;
import org.stellar.sdk.responses.AccountResponse;
import org.stellar.sdk.responses.SubmitTransactionResponse;

public class TransactionManager {

    private KeyPair destination;
    private String sourceKey;

    // Constructor
    public TransactionManager(String sourceKey, String destinationKey)
    {
        // The destination needs only its public id; the source needs its secret seed because it
        // signs, and that seed is parsed only when used, so a placeholder does not stop the start.
        destination = KeyPair.fromAccountId(destinationKey);
        this.sourceKey = sourceKey;
    }

    // Default Constructor
    public TransactionManager() {}

    // Getter for source
    public KeyPair getSource()
    {
        // An invalid seed throws here. Callers catch FormatException and IllegalArgumentException
        // for this reason.
        return KeyPair.fromSecretSeed(sourceKey);
    }

    // Getter for Destination
    public KeyPair getDestination()
    {
        return destination;
    }

    /**
     * Verification of destination account
     */
    public boolean doesAccountExist()
    {
        // Asks Horizon for the destination account and discards the answer, since only success or
        // failure matters.
        try {
            // Any IOException or error response (such as Horizon's 404) counts as a missing account,
            // so network failures also return false.
            StringUtil.SERVER.accounts().account(getDestination().getAccountId());
            return true;
        } catch (IOException | ErrorResponse ex) {
            ex.getMessage();
        }
        return false;
    }

    /**
     * Transaction Details
     */
    private Transaction setUpTransaction(String amount, int transactionFee, AccountResponse source, Network network, String memo){
        try{
            // The AccountResponse supplies the source's sequence number. The transaction has one
            // payment operation, one text memo and a 180-second time bound, and the base fee is
            // given in stroops per operation.
            Transaction transaction = new Transaction.Builder(source,network)
                    .addOperation(new PaymentOperation.Builder(getDestination().getAccountId(), new AssetTypeNative(), amount).build())
                    .addMemo(Memo.text(memo))
                    .setTimeout(180)
                    .setBaseFee(transactionFee)
                    .build();
            // Signing needs the source's private key, so it follows the build; any failure in
            // building or signing returns null.
            transaction.sign(getSource());
            return transaction;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Method for sending the transaction and getting the status
     */
    private void submitTransaction(String amount)
    {
        try {
            // Fetching the source account just before building gives the current sequence number
            // that the new transaction must follow.
            AccountResponse sourceAccount = StringUtil.SERVER.accounts().account(getSource().getAccountId());
            int transactionFee = 100;
            // The signature covers the test network passphrase, whatever Horizon URL the system
            // property gives.
            Network network = Network.TESTNET;
            String memoMessage = "Test Memo";
            Transaction transaction = setUpTransaction(amount, transactionFee, sourceAccount, network, memoMessage);
            SubmitTransactionResponse response = StringUtil.SERVER.submitTransaction(transaction);
            // A response that comes back without success means Horizon received the transaction
            // but rejected it. The full response is printed in both cases for its result codes.
            if (response.isSuccess()) {
                System.out.println("Success, the payment went through!");
            } else {
                System.out.println("Something went wrong when sending the payment!");
            }
            System.out.println(response);
        } catch (IOException | AccountRequiresMemoException | ErrorResponse | IllegalArgumentException | FormatException e) {
            System.out.println("Something went wrong when sending the payment!");
            System.out.println(e.getMessage());
        }
    }

    /**
     * Actually sending the transaction
     */
    public void sendTransaction(String amount)
    {
        // Execute the method doesAccountExist in order to verify the destination
        boolean confirmDestination = doesAccountExist();

        // A false result also follows any network error, so this message can appear for a
        // destination that does exist.
        if(confirmDestination)
        {
            System.out.println("DESTINATION ACCOUNT EXISTS");
            submitTransaction(amount);
        } else {
            System.out.println("DESTINATION ACCOUNT DOESN'T EXISTS");
        }

    }


    /**
     * Check Account Balance
     */

    public void checkDestinationBalance() throws IOException {
        // A missing account raises ErrorResponse, which goes up to the caller.
        AccountResponse destination = StringUtil.SERVER.accounts().account(getDestination().getAccountId());
        System.out.println();
        System.out.println("Destination Account: " + getDestination().getAccountId());
        // Prints one line for each balance the account holds, native lumens and any other assets
        // alike.
        for (AccountResponse.Balance balance : destination.getBalances())
        {
            System.out.println(String.format("Balance: %s",balance.getBalance()));
        }
    }

    public void checkSourceBalance() throws IOException {
        // getSource is called here and again below, parsing the seed twice.
        AccountResponse source = StringUtil.SERVER.accounts().account(getSource().getAccountId());
        System.out.println();
        System.out.println("Source Account: " + getSource().getAccountId());
        for (AccountResponse.Balance balance : source.getBalances())
        {
            System.out.println(String.format("Balance: %s",balance.getBalance()));
        }
    }

}
