// The bank-server stand-in: the personal accountant. Its suggestion on the dashboard, for the holder
// of a "subscription" token of the sign-in server (Authorization: Bearer <token>), and the page that
// the suggestion's button opens, which shows back the tokens posted to it.
package bankserver;

import static bankserver.BankServer.map;

public class PersonalAccountantHandlers {
    private final Bank bank;

    PersonalAccountantHandlers(BankServer server) {
        this.bank = server.bank;
        server.route("user/personal-accountant/suggestion", this::suggestion);
        server.route("personal-accountant/", r -> BankServer.Page.echo("Personal accountant", r, bank, "token"));
    }

    Object suggestion(BankServer.Request r) throws BankError {
        String auth = r.header("Authorization");
        String[] holder = auth == null ? null : bank.ssoTokens.get(auth.replaceFirst("^Bearer\\s+", ""));
        if (holder == null || !"subscription".equals(holder[1])) throw new BankError(BankError.AUTH_REJECTED, "Invalid subscription token.");
        return map("code", 0, "title", "Your personal accountant", "description",
                "See where your money goes each month, by category.", "imageId", null,
                "buttonText", "Activate", "buttonUrl", "https://127.0.0.1:8443/personal-accountant/");
    }
}
