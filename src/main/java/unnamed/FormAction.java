package unnamed;

import com.lannedor.mbank.databaseModel.AccountCard;

/**
 * What an intent of the debit card form asks of its FormState; FormStateReducer.reduce applies it.
 */
public abstract class FormAction {

    public static class FirstFieldChanged extends FormAction {
        private final AccountCard value;

        public FirstFieldChanged(AccountCard value) {
            this.value = value;
        }

        public AccountCard getValue() {
            return value;
        }
    }

    public static class SecondFieldChanged extends FormAction {
        private final BankInfo value;

        public SecondFieldChanged(BankInfo value) {
            this.value = value;
        }

        public BankInfo getValue() {
            return value;
        }
    }

    public static class ToggleFirstFlag extends FormAction {
    }

    public static class ToggleSecondFlag extends FormAction {
    }

    public static class ToggleThirdFlag extends FormAction {
    }
}
