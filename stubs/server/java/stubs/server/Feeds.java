// Stand-in for the app's back end (HTTP API and telegram feeds): the four telegram feeds. Each
// connection reads the one line the app sends, answers with tab-separated lines ("#" = unchanged),
// sends the changes about every second and "**" now and then, until the app closes the socket.
package stubs.server;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class Feeds {
    static final int MARKET = 0, CONTRACT_MONTH = 1, QUOTATION = 2, WIDGET = 3;
    private static final int KEEP_ALIVE_EVERY = 5;

    private final Market mMarket;
    private final List<ServerSocket> mServers = new ArrayList<>();
    private final Set<Socket> mClients = ConcurrentHashMap.newKeySet();

    Feeds(Market market) {
        mMarket = market;
    }

    void start(int[] ports) throws IOException {
        for (int kind = 0; kind < 4; kind++) {
            ServerSocket server = new ServerSocket(ports[kind], 50, InetAddress.getByName("127.0.0.1"));
            mServers.add(server);
            final int k = kind;
            daemon(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        mClients.add(socket);
                        daemon(() -> serve(k, socket), "feed-" + k + "-client");
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "feed-" + k);
        }
    }

    /** closes the listening sockets and every open connection */
    void stop() {
        List<Closeable> all = new ArrayList<>(mServers);
        all.addAll(mClients);
        for (Closeable c : all) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        mServers.clear();
        mClients.clear();
    }

    static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void serve(int kind, Socket socket) {
        try (Socket s = socket) {
            String request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (request == null) {
                return;
            }
            OutputStream out = s.getOutputStream();
            List<String[]> last = new ArrayList<>();
            for (int round = 0; !s.isClosed(); round++) {
                long now = System.currentTimeMillis() / 1000;
                List<String[]> rows = rows(kind, request.trim(), now);
                StringBuilder sb = new StringBuilder();
                // 期目の画面は "**" で手元の一覧を描き直すので、死活応答の代わりに全件を送り直す
                if (round == 0 || (kind == CONTRACT_MONTH && round % KEEP_ALIVE_EVERY == 0)) {
                    // 全件: 期目は *** と ** で挟む。相場一覧の行はキャッシュから生成子を通らずに作られ、*** で空値になる
                    if (kind == MARKET || kind == CONTRACT_MONTH) {
                        sb.append("***\n");
                    }
                    for (String[] row : rows) {
                        sb.append(String.join("\t", row)).append('\n');
                    }
                    if (kind == CONTRACT_MONTH) {
                        sb.append("**\n");
                    }
                } else {
                    for (int i = 0; i < rows.size() && i < last.size(); i++) {
                        String[] diff = diff(kind, last.get(i), rows.get(i));
                        if (diff != null) {
                            sb.append(String.join("\t", diff)).append('\n');
                        }
                    }
                    if (kind != CONTRACT_MONTH && round % KEEP_ALIVE_EVERY == 0) {
                        sb.append("**\n");
                    }
                }
                last = rows;
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException ignored) {
            // 接続終了
        } finally {
            mClients.remove(socket);
        }
    }

    /** the full lines the feed reports for a request */
    private List<String[]> rows(int kind, String request, long now) {
        List<String[]> rows = new ArrayList<>();
        switch (kind) {
            case MARKET:
                for (String tag : mMarket.mByTag.keySet()) {
                    Market.Series s = mMarket.board(tag);
                    Market.Quote q = mMarket.quote(s, now);
                    rows.add(new String[] {tag, s.label.isEmpty() ? "-" : s.label, q.current, q.high, q.low, q.change,
                            "0", String.valueOf(q.volume), q.cb, q.cbStatus});
                }
                break;
            case CONTRACT_MONTH: {
                // 画面は最後の行から表示するので、期先から送る
                List<Market.Series> months = mMarket.months(request.length() >= 7 ? request.substring(0, 7) : request);
                for (int i = months.size() - 1; i >= 0; i--) {
                    Market.Series s = months.get(i);
                    if (s.label.isEmpty()) {
                        continue;
                    }
                    Market.Quote q = mMarket.quote(s, now);
                    rows.add(new String[] {s.label, q.pre, q.open, q.high, q.low, q.current, q.change, q.bid, q.ask,
                            String.valueOf(q.volume), "0", q.time, q.cb, q.cbStatus});
                }
                break;
            }
            case QUOTATION: {
                Market.Series s = mMarket.byTagUnit(request.replace(".", ""));
                if (s == null) {
                    break;
                }
                Market.Quote q = mMarket.quote(s, now);
                rows.add(new String[] {"2", q.open, q.openTime, q.high, q.highTime, q.low, q.lowTime, q.current, q.time,
                        q.change, q.bid, String.valueOf(q.bidQty), q.ask, String.valueOf(q.askQty),
                        String.valueOf(q.volume), "0", q.cb, q.cbStatus});
                List<String> book = new ArrayList<>();
                book.add("1");
                book.add(s.tagUnit());
                for (int i = 0; i < 10; i++) {
                    book.add("s," + (i + 1) + "," + q.askPrices[i] + "," + q.askQtys[i]);
                }
                for (int i = 0; i < 10; i++) {
                    book.add("b," + (i + 1) + "," + q.bidPrices[i] + "," + q.bidQtys[i]);
                }
                book.add("gs," + q.ask);
                book.add("gb," + q.bid);
                rows.add(book.toArray(new String[0]));
                break;
            }
            default: // WIDGET: 選択銘柄がスペース区切りで届く
                for (String tag : request.split("\\s+")) {
                    Market.Series s = mMarket.board(tag);
                    if (s == null) {
                        continue;
                    }
                    Market.Quote q = mMarket.quote(s, now);
                    rows.add(new String[] {tag, s.label.isEmpty() ? "-" : s.label, q.current, q.change, q.cb, q.cbStatus});
                }
                break;
        }
        return rows;
    }

    /** a change line: "#" for every unchanged field, null when nothing changed */
    private static String[] diff(int kind, String[] before, String[] now) {
        if (String.join("\t", before).equals(String.join("\t", now))) {
            return null;
        }
        if (kind == QUOTATION && now[0].equals("1")) {
            return now;
        }
        String[] d = now.clone();
        // 先頭（銘柄・限月・種別）は常に送る
        int keep = kind == QUOTATION || kind == CONTRACT_MONTH ? 1 : 2;
        for (int i = keep; i < d.length; i++) {
            if (d[i].equals(before[i])) {
                d[i] = "#";
            }
        }
        if (kind == QUOTATION) {
            // 時刻は値と組で読まれる
            for (int i = 1; i <= 7; i += 2) {
                if (!d[i].equals("#")) {
                    d[i + 1] = now[i + 1];
                }
            }
        }
        if (kind == MARKET) {
            double a = Double.parseDouble(before[2]), b = Double.parseDouble(now[2]);
            d[6] = b > a ? "1" : b < a ? "2" : "0";
        }
        return d;
    }
}
