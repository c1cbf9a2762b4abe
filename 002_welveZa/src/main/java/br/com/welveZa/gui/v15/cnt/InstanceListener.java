package br.com.welveZa.gui.v15.cnt;

import java.util.EventListener;

/**
 * Listener usado para não permitir mais do que uma instancia desta aplicação
 */
public interface InstanceListener extends EventListener {

    /**
     * Chamado quando uma nova instancia tenta ser iniciada
     */
    public void newInstanceCreated();
}
