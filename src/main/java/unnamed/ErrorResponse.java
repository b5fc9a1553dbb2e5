package unnamed;

/**
 * Error body of the bill services: {"error":{"message":..,"detail":{"code":..}}}.
 */
public class ErrorResponse {
    private Error error = new Error();

    public Error getError() {
        return error;
    }

    public static class Error {
        private String message;
        private Detail detail = new Detail();

        public String getMessage() {
            return message;
        }

        public Detail getDetail() {
            return detail;
        }
    }

    public static class Detail {
        private String code = "";

        public String getCode() {
            return code;
        }
    }
}
