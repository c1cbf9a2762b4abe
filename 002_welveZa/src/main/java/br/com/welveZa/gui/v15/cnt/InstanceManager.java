package br.com.welveZa.gui.v15.cnt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Classe estática com a função de impedir que o usuário abra mais do que uma instancia da mesma aplicação.
 */
public class InstanceManager {

    private static ServerSocket socket;
    private static InstanceListener subListener;
    /**
     * The port is advanced by startClient when probing it fails or something answers on it without the expected reply
     * within 5 s.
     * Probing stops once it passes MAX_PORT, so ports 44121 to 44160 are tried.
     */
    private static int PORT = 44121;
    
    private static final int MAX_PORT = 44160;
    // Retorna o localHost de forma forçada (para evitar erros com UFW ativado, por exemplo)
    private static InetAddress localHost = null;
    private static final String MENSAGEM = "***WelveZa: Quem esta a iniciar a nova instancia?***\n";
    private static final String RESPOSTA = "***WelveZa: Apenas uma nova instancia da aplicacao***\n";
    private static boolean started;
    private static boolean connected;
    /**
     * False serves as the failure value both for returns and for the started/connected flags.
     */
    private static final boolean ERRO = false;

    /** 
     * Tentativa de registrar uma nova instancia
     * @return Se iniciado com sucesso, retorna true, senão, false
     */
    public static boolean registerInstance() {
        try {
            localHost = InetAddress.getByAddress("Localhost", new byte[]{127, 0, 0, 1});
        } catch (UnknownHostException e) {
            return ERRO;
        }
        // Binding is tried first. A failed bind means the port is taken, so it is then probed as a
        // client. This returns true only when this process owns the server.
        while (!started && !connected) {
            // tentativa de iniciar o servidor
            startServer();
            if (started) {
                return true;  // deu certo
            }
            // Tentativa de conectar o cliente
            startClient();
            if (connected) {
                // já existe uma instancia então aborta.
                return ERRO;
            }
            // Se ambos falharem, falha devido a um erro.
            if(PORT > MAX_PORT){
                break;
            }
        }
        return ERRO;
    }

    private static void startServer() {
        try {
            // Inicia o server na porta atual
            socket = new ServerSocket(PORT, 20, localHost);
            // inicia a thread 
            new InstanceThread().start();
            // Set only after the listener thread has started.
            started = true;
        } catch (IOException ex) {
           started = ERRO;
        }
    }

    private static void startClient() {
        try (Socket clientSocket = new Socket(localHost, PORT)) {
            // A service that never answers times out like one that answers wrongly.
            clientSocket.setSoTimeout(5000);
            OutputStream out = clientSocket.getOutputStream();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(
                    clientSocket.getInputStream()));

            // Escreve o inicio da String
            out.write(MENSAGEM.getBytes());
            // espera a resposta:
            String resposta = in.readLine();
            // Both sides are trimmed, so a missing or different line ending still matches.
            connected = ((resposta != null) && RESPOSTA.trim().equals(resposta.trim()));
            
            if(!connected){
                // Something other than this application holds the port, so the next loop pass
                // tries the following one.
                PORT++;
            }
            
        } catch (IOException ex) {
            connected = ERRO;
            PORT++;
        }
    }

    public static void setListener(InstanceListener listener) {
        subListener = listener;
    }

    private static void fireNewInstance() {
        if (subListener != null) {
            subListener.newInstanceCreated();
        }
    }

    // Thread que recebe a conexão socket.
    static class InstanceThread extends Thread {

        public InstanceThread() {
            super("Socket Listener");
            // As a daemon, the listener does not keep the JVM alive after the application closes.
            setDaemon(true);
        }

        @Override
        public void run() {
            // enquanto o socket estiver aberto:
            while (!socket.isClosed()) {
                // start accepting connections
                // Blocks until a client connects. Clients are handled one at a time on this
                // single thread.
                try (Socket client = socket.accept()) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                            client.getInputStream()));

                    OutputStream out = client.getOutputStream();

                    String message = in.readLine();
                    // Se a mensagem começar igual, então a mesma aplicação está iniciando
                    // existe então a necessidade de retornar uma resposta
                    if (message != null && MENSAGEM.trim().equals(message.trim())) {
                        // responde para o cliente
                        out.write(RESPOSTA.getBytes());
                        // The listener runs on this socket thread, not on the JavaFX thread.
                        fireNewInstance();
                    } else {
                        // Uma mensagem não esperada
                        out.write("Rain, rain, go away...".getBytes());
                    }
                } catch (IOException ex) {
                }
            }
        }
    }
}
