package br.com.welveZa.common.bo;

import br.com.welveZa.common.exception.CmtException;

import java.lang.ProcessBuilder.Redirect;

public class RunExe {

	public static void exec(String[] execArgs, boolean watFor) throws CmtException{
        if (execArgs == null) {
            // An empty array makes ProcessBuilder.start throw, which is rethrown below as a CmtException.
            execArgs = new String[0];
        }

        Process process = null;

        try {
            // Nobody reads the child's output, so it is discarded; a full pipe would stop the child.
            process = new ProcessBuilder(execArgs).redirectOutput(Redirect.DISCARD).redirectError(Redirect.DISCARD).start();
        } catch (Exception e) {
            throw new CmtException(e.getMessage());
        }

        // When watFor is true, the caller blocks until the process exits.
        if (watFor) {
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                throw new CmtException(e.getMessage());
            }
        }
	}
}
