// Stand-in API server (see ApiServer): the workbench — the business card.
package psyt.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Workbench {
    private final ApiServer server;
    private final Map<Integer, Card> cards = new ConcurrentHashMap<>();

    /** A business card, in the shape MyCarInfoDataBean reads. */
    public static class Card {
        public String cons_header;
        public String cons_name;
        public String cons_qua;
        public String cons_message;
        public String wechat_qr;
        public List<String> cons_field = new ArrayList<>();
    }

    Workbench(ApiServer server) {
        this.server = server;
    }

    void register() {
        server.signedIn("/psyt/studio/consBusinessCard", request -> ApiServer.ok(cardOf(request.user)));
    }

    /** The user's card; until set, one with the user's code as name and images under the server. */
    private Card cardOf(Accounts.User user) {
        Card card = card(user.cons_id);
        if (card.cons_name == null) {
            card.cons_name = user.cons_code;
            card.cons_header = server.host() + "/psyt/img/head/" + user.cons_code + ".png";
            card.wechat_qr = server.host() + "/psyt/img/qr/" + user.cons_code + ".png";
        }
        return card;
    }

    /** The card of consId, to read or change as the practice information page would. */
    public Card card(int consId) {
        return cards.computeIfAbsent(consId, k -> new Card());
    }
}
