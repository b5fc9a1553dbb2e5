// The bank-server stand-in: the bank club. A customer's score is one point for every 100,000 rials
// paid out of their accounts (their statements); by cif, or by the holder of a "club" SSO token.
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

    private Bank.Customer holder(BankServer.Request r) throws BankError {
        String[] t = bank.ssoTokens.get(String.valueOf(r.str("ssoId")));
        Bank.Customer c = t == null ? null : bank.customerByMobile(t[0].startsWith("0") ? t[0] : "0" + t[0]);
        if (c == null) throw new BankError(BankError.AUTH_REJECTED, "Unknown club member.");
        return c;
    }

    Object score(BankServer.Request r) throws BankError {
        Bank.Customer c = bank.customersByCif.get(r.required("cif"));
        if (c == null) throw new BankError(BankError.INVALID_REQUEST, "Unknown cif.");
        return map("score", score(c));
    }

    Object credit(BankServer.Request r) throws BankError {
        return map("credit", String.valueOf(score(holder(r))));
    }

    Object invitation(BankServer.Request r) throws BankError {
        return map("link", "https://127.0.0.1:8443/club/invite/" + holder(r).cif);
    }
}
