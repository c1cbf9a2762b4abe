package br.com.welveZa.gui.preloader;

import br.com.welveZa.gui.v15.icons.MyImage;

import javafx.application.Platform;
import javafx.application.Preloader;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Preloader shown while the application starts. It displays a percentage that advances on its own
 * and stays at 99 until the application reports 100 through a ProgressNotification.
 */
public class MyPreloader extends Preloader {

	protected static Stage preloaderStage;
	private Scene scene;

	//código para apresentação de porcentagens falsas de forma a não dar a impressão de
	//travamento; é sobrescrito pela porcentagem real assim que a carga termina
	private volatile int realProgress = 0;

	@Override
	public void init() throws Exception {
		// The FXML is loaded here, but the Scene is created on the JavaFX thread. start() passes
		// the resulting field to setScene, so it relies on this runnable having run first.
		Parent root = FXMLLoader.load(getClass().getResource("myPreloader.fxml"));
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				scene = new Scene(root);
			}
		});
	}

	@Override
	public void start(Stage primaryStage) throws Exception {

		// Kept static so the progress thread can hide the stage once the count ends.
		preloaderStage = primaryStage;

		preloaderStage.setScene(scene);

		// initStyle must be called before the stage is shown, so this has to stay ahead of show().
		preloaderStage.initStyle(StageStyle.UNDECORATED);

		try { //adiciona o ícone da aplicação
			// A missing icon is ignored, and the preloader is shown without it.
			ObservableList icons = preloaderStage.getIcons();
			icons.add(new MyImage().getImage("WelveZa.png"));
		} catch (Exception e) {
			//sem problema...não compromete o funcionamento da aplicação
		}

		//apresenta o preloader
		preloaderStage.show();

		//código para apresentação de porcentagens falsas de forma a não dar a impressão de
		//travamento; é sobrescrito pela porcentagem real assim que a carga termina
		showFalseProgress();
	}

	@Override
	public void handleApplicationNotification(PreloaderNotification info) {
		// getProgress runs from 0.0 to 1.0 and is truncated, so 0.5 gives 50 and 0.999 gives 99.
		// Only an exact 100 ends the false count early.
		if (info instanceof ProgressNotification) {
			//captura a porcentagem real recebida pelo MyPreloader durante a inicialização da aplicação
			realProgress = (int) (((ProgressNotification) info).getProgress() * 100);
		}
	}

	@Override
	public void handleStateChangeNotification(StateChangeNotification info) {
		StateChangeNotification.Type type = info.getType();
		// No state causes a hide here, so the preloader stays until the progress thread finishes,
		// including its 5 s pause.
		switch (type) {
			case BEFORE_START:
				//a aplicação irá iniciar; o preloader é fechado pelo thread de progresso
				break;
			case BEFORE_INIT:
				//o init da aplicação está para ser executado
				break;
			case BEFORE_LOAD:
				//o método init ainda não foi executado
				break;
		}
	}

	//código para apresentação de porcentagens falsas de forma a não dar a impressão de
	//travamento; é sobrescrito pela porcentagem real assim que a carga termina
	public static int sleepTime = 100; //define a velocidade com que o carregamento deve ocorrer

	/**
	 * With sleepTime 100, steps 0 to 80 take 100 ms each, 81 to 90 take 500 ms and 91 to 99 take 1
	 * s. That reaches 99 after about 21 s if the real progress never arrives.
	 */
	private void showFalseProgress() {
		//cria um thread para que a apresentação do progresso de forma. Caso contrário, a
		//atualização do progresso travaria a iniciação da aplicação
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				//vai de um em um
				int inc = 1;

				//indica a qtd de vezes que se deve fazer Thread.sleep antes de atualizar o
				//progresso na tela...controla a velocidade da atualização
				int qtdTimesSleep = 1;

				//vai da porcentagem 0 até a 100
				for (int i = 0; i <= 100; i += inc) {
					//vai adiantar o progresso no campo label para que ele chegue em 100 assim
					//que a inicialização da aplicação terminar
					if (realProgress == 100) {
						// Jumps straight to 100. The increment then makes i 101, so the loop ends
						// after this pass.
						i = 100;
						qtdTimesSleep = 1;
					} else if (i == 100) { //i==100 não quer dizer que a aplicação já terminou
						// Holds at 99. Each pass sets i back from 100 to 99 and sleeps 10 times,
						// until realProgress reaches 100.
						i = 99;
					}
					// A final copy is needed because the anonymous Runnable captures it.
					final int falseProgress = i;
					//esse bloco é executado no thread da aplicação JavaFX, de forma
					//a não dar problema ao fundo ligando a interface gráfica ao controller
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							// realProgress is checked again when the runnable runs, since the real
							// value may arrive after the runnable was queued.
							int progressToShow = (realProgress == 100 ? realProgress : falseProgress);
							//coloca a porcentagem no campo label que ficará sobreposto à imagem
							MyPreloaderController.label.setText("" + progressToShow + "%");
						}
					});

					//deixa 100 ms para a UI atualizar, mas perde o tempo se já acabou
					for (int j = 0; j < qtdTimesSleep && realProgress != 100; j++) {
						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException ex) {
						}
					}

					//se a aplicação ainda não acabou de iniciar, aumenta o qtdTimesSleep para
					//que aumente o tempo do sleep e não chegue rápido demais na porcentagem 99     100
					if (i >= 90) {
						// The slower steps take effect on the next pass. The values come from the
						// i just shown, so 80 itself still sleeps once.
						qtdTimesSleep = 10;
					} else if (i >= 80) {
						qtdTimesSleep = 5;
					}

				}

				//mantém o preloader visível por mais 5 segundos...apenas para que o usuário
				//consiga enxergar bem o preloader e não tenha a sensação de q nada acontece
				try {
					// Runs after 100 is shown, whether 100 came from the real value or not.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}

				//esse bloco é executado no thread da aplicação JavaFX, de forma
				//a não dar problema ao fundo ligando a interface gráfica ao controller
				Platform.runLater(new Runnable() {
					// hide() touches the stage, so it has to run on the JavaFX thread.
					@Override
					public void run() {
						//após a porcentagem 100 ser apresentada, o MyPreloader é fechado
						preloaderStage.hide();
					}
				});
			}
		});
		//inicializa o thread
		thread.setDaemon(true);
		thread.start();
	}
}
