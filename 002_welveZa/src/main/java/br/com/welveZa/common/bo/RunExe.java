package br.com.welveZa.common.bo;

import br.com.welveZa.common.exception.CmtException;

public class RunExe {

	public static void exec(String[] execArgs, boolean watFor) throws CmtException{
        if (execArgs == null) {
            // An empty array makes Runtime.exec throw, which is rethrown below as a CmtException.
            execArgs = new String[0];
        }

        Process process = null;

        try {
            process = Runtime.getRuntime().exec(execArgs);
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
