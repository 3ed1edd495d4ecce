/*
 * Stand-in for Stellar's Horizon testnet server and its friendbot, for local runs and tests only:
 * not the real server. It keeps native (XLM) accounts in memory, so each instance starts from an
 * empty ledger, and answers only what the program and the Stellar SDK call: the root, the
 * friendbot, account lookups and native payment transactions.
 * Start: java horizon.HorizonStandIn [port] (8000 by default), listening on localhost.
 */
package horizon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.Network;
import org.stellar.sdk.Operation;
import org.stellar.sdk.PaymentOperation;
import org.stellar.sdk.StrKey;
import org.stellar.sdk.Transaction;
import org.stellar.sdk.xdr.DecoratedSignature;
import org.stellar.sdk.xdr.Int64;
import org.stellar.sdk.xdr.OperationResult;
import org.stellar.sdk.xdr.OperationResultCode;
import org.stellar.sdk.xdr.OperationType;
import org.stellar.sdk.xdr.PaymentResult;
import org.stellar.sdk.xdr.PaymentResultCode;
import org.stellar.sdk.xdr.TransactionResult;
import org.stellar.sdk.xdr.TransactionResultCode;

public class HorizonStandIn {

    /** Account id to {sequence number, balance in stroops}. */
    private final Map<String, long[]> accounts = new HashMap<>();
    private long ledger = 1;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
    }

    /** Starts a stand-in with an empty ledger on localhost; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HorizonStandIn horizon = new HorizonStandIn();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            synchronized (horizon) {
                horizon.handle(exchange);
            }
        });
        server.start();
        System.out.println("Horizon stand-in on http://localhost:" + server.getAddress().getPort());
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if (path.equals("/")) {
            send(exchange, 200, "{\"network_passphrase\": \"" + Network.TESTNET.getNetworkPassphrase() + "\"}");
        } else if (path.equals("/friendbot") && query != null && query.startsWith("addr=")) {
            friendbot(exchange, query.substring(5));
        } else if (path.startsWith("/accounts/") && accounts.containsKey(path.substring(10))) {
            String id = path.substring(10);
            long[] account = accounts.get(id);
            send(exchange, 200, String.format("{\"id\": \"%s\", \"account_id\": \"%s\", \"sequence\": \"%d\", "
                    + "\"balances\": [{\"balance\": \"%s\", \"asset_type\": \"native\"}]}",
                    id, id, account[0], BigDecimal.valueOf(account[1], 7).toPlainString()));
        } else if (path.equals("/transactions") && exchange.getRequestMethod().equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            submit(exchange, URLDecoder.decode(body.replaceFirst("^tx=", ""), StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, problem(404, "Resource Missing", ""));
        }
    }

    private void friendbot(HttpExchange exchange, String id) throws IOException {
        boolean valid = !accounts.containsKey(id);
        try {
            StrKey.decodeEd25519PublicKey(id);
        } catch (RuntimeException e) {
            valid = false;
        }
        if (!valid) {
            send(exchange, 400, problem(400, "Bad Request", ""));
            return;
        }
        ledger++;
        accounts.put(id, new long[] {ledger << 32, 100_000_000_000L});
        send(exchange, 200, String.format("{\"account_id\": \"%s\", \"ledger\": %d}", id, ledger));
    }

    private void submit(HttpExchange exchange, String envelope) throws IOException {
        Transaction tx = (Transaction) Transaction.fromEnvelopeXdr(envelope, Network.TESTNET);
        long[] source = accounts.get(tx.getSourceAccount());
        TransactionResultCode outcome = TransactionResultCode.txSUCCESS;
        List<OperationResult> results = new ArrayList<>();
        Map<String, Long> credits = new HashMap<>();
        long debit = tx.getFee();
        if (source == null) {
            outcome = TransactionResultCode.txNO_ACCOUNT;
        } else if (tx.getSequenceNumber() != source[0] + 1) {
            outcome = TransactionResultCode.txBAD_SEQ;
        } else if (!signedBy(tx, tx.getSourceAccount())) {
            outcome = TransactionResultCode.txBAD_AUTH;
        } else {
            // Each operation is cast to a payment, so a transaction with any other operation type
            // throws here, while Horizon accepts all operation types.
            for (Operation operation : tx.getOperations()) {
                PaymentOperation payment = (PaymentOperation) operation;
                long amount = new BigDecimal(payment.getAmount()).movePointRight(7).longValueExact();
                PaymentResultCode code = PaymentResultCode.PAYMENT_SUCCESS;
                if (!accounts.containsKey(payment.getDestination())) {
                    code = PaymentResultCode.PAYMENT_NO_DESTINATION;
                } else if (source[1] < debit + amount) {
                    code = PaymentResultCode.PAYMENT_UNDERFUNDED;
                } else {
                    debit += amount;
                    credits.merge(payment.getDestination(), amount, Long::sum);
                }
                if (code != PaymentResultCode.PAYMENT_SUCCESS) {
                    outcome = TransactionResultCode.txFAILED;
                }
                results.add(new OperationResult.Builder().discriminant(OperationResultCode.opINNER)
                        .tr(new OperationResult.OperationResultTr.Builder().discriminant(OperationType.PAYMENT)
                                .paymentResult(new PaymentResult.Builder().discriminant(code).build()).build())
                        .build());
            }
        }
        String result = new TransactionResult.Builder()
                .feeCharged(new Int64(outcome == TransactionResultCode.txSUCCESS ? tx.getFee() : 0L))
                .result(new TransactionResult.TransactionResultResult.Builder().discriminant(outcome)
                        .results(results.toArray(new OperationResult[0])).build())
                .ext(new TransactionResult.TransactionResultExt.Builder().discriminant(0).build())
                .build().toXdrBase64();
        // A failed transaction leaves sequence and balance untouched and reports a zero fee. On
        // the network, a transaction that reaches the ledger and fails in its operations is still
        // charged its fee and uses up its sequence number.
        if (outcome != TransactionResultCode.txSUCCESS) {
            String failure = outcome == TransactionResultCode.txNO_ACCOUNT ? "tx_no_source_account"
                    : "tx_" + outcome.name().substring(2).toLowerCase();
            // PAYMENT_NO_DESTINATION is reported as op_no_destination, and so on
            List<String> operationCodes = results.stream().map(operation ->
                    "op_" + operation.getTr().getPaymentResult().getDiscriminant().name().substring(8).toLowerCase()).toList();
            String operations = results.isEmpty() ? "" : ", \"operations\": [\"" + String.join("\", \"", operationCodes) + "\"]";
            send(exchange, 400, problem(400, "Transaction Failed", String.format(", \"extras\": {\"envelope_xdr\": \"%s\", "
                    + "\"result_xdr\": \"%s\", \"result_codes\": {\"transaction\": \"%s\"%s}}",
                    envelope, result, failure, operations)));
            return;
        }
        source[0] = tx.getSequenceNumber();
        source[1] -= debit;
        credits.forEach((id, amount) -> accounts.get(id)[1] += amount);
        ledger++;
        send(exchange, 200, String.format("{\"hash\": \"%s\", \"ledger\": %d, \"envelope_xdr\": \"%s\", "
                + "\"result_xdr\": \"%s\"}", tx.hashHex(), ledger, envelope, result));
    }

    /** Whether one of the transaction's signatures verifies with the account's key over its hash. */
    private static boolean signedBy(Transaction tx, String accountId) {
        KeyPair key = KeyPair.fromAccountId(accountId);
        for (DecoratedSignature signature : tx.getSignatures()) {
            if (key.verify(tx.hash(), signature.getSignature().getSignature())) {
                return true;
            }
        }
        return false;
    }

    private static String problem(int status, String title, String extras) {
        return String.format("{\"type\": \"https://stellar.org/horizon-errors/%s\", \"title\": \"%s\", \"status\": %d%s}",
                title.toLowerCase().replace(' ', '_'), title, status, extras);
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
