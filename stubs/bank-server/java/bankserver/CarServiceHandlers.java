// The bank-server stand-in: the car services (Sabzpardaz) web page, car_service_url. It shows back
// its query and whose token userToken is (a "sabzpardaz" token of the sign-in server).
package bankserver;

public class CarServiceHandlers {
    CarServiceHandlers(BankServer server) {
        server.route("car-service/", r -> BankServer.Page.echo("Car services", r, server.bank, "userToken"));
    }
}
