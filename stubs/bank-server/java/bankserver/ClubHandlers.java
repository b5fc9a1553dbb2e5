// The bank-server stand-in: the bank club. A customer's score is one point for every 100,000 rials
// paid out of their accounts (their statements); the score by cif, the credit for the holder of a club token
// (the sign-in stand-in's "club" scope; any other token is refused with 403).
// The club's web page (club_url) shows back its query and whose token it carries.
package bankserver;

import static bankserver.BankServer.map;

public class ClubHandlers {
    private final Bank bank;

    ClubHandlers(BankServer server) {
        this.bank = server.bank;
        server.route("customer-club/score", this::score);
        server.route("v1/get_user_credit_sso", this::credit);
        server.route("v1/get_user_invitation_link", this::invitation);
        server.route("club/", r -> BankServer.Page.echo("Bank club", r, bank, "token"));
    }

    private int score(Bank.Customer c) {
        long spent = 0;
        for (Bank.Account a : c.accounts)
            for (Bank.Entry e : a.statement) if (e.amount < 0) spent -= e.amount;
        return (int) (spent / 100_000);
    }

    /** The holder of the club token in ssoId (a token that the sign-in stand-in issued for the "club" scope). */
    private Bank.Customer holder(BankServer.Request r) {
        String[] t = bank.ssoTokens.get(String.valueOf(r.str("ssoId")));
        return t == null || !"club".equals(t[1]) ? null : bank.customerByMobile(t[0].startsWith("0") ? t[0] : "0" + t[0]);
    }

    /** Any other token, or none, is refused with 403: the app then drops its club token and asks for a new one. */
    private static BankServer.Reply refused() {
        return new BankServer.Reply(403, map("error_code", BankError.AUTH_REJECTED, "error_message", "Unknown club member."));
    }

    Object score(BankServer.Request r) throws BankError {
        Bank.Customer c = bank.customersByCif.get(r.required("cif"));
        if (c == null) throw new BankError(BankError.INVALID_REQUEST, "Unknown cif.");
        return map("score", score(c));
    }

    Object credit(BankServer.Request r) {
        Bank.Customer c = holder(r);
        return c == null ? refused() : map("credit", String.valueOf(score(c)));
    }

    Object invitation(BankServer.Request r) {
        Bank.Customer c = holder(r);
        return c == null ? refused() : map("link", "https://127.0.0.1:8443/club/invite/" + c.cif);
    }
}
