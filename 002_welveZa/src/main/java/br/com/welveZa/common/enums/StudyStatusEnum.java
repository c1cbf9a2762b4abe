/*
 * Lists 23 states: most stages appear as a waiting state followed by its active state, and the
 * list ends with success, error and canceled.
 */
package br.com.welveZa.common.enums;

public enum StudyStatusEnum {

	waitingToProcess,
	configuring,
	waitingToDownloadInputfile,
	downloadingInputfile,
	waitingToConvertInputfile,
	convertingInputfile,
	waitingToPreproc,
	preproc,
	waitingToSearch,
	searching,
	waitingToDownload,
	downloading,
	waitingToConvert,
	converting,
	waitingToCollusion,
	collusion,
	waitingToSaveReports,
	savingReports,	
	waitingToSendToScholar,
	sendingToScholar,	
	success,
	error,
	canceled
}
