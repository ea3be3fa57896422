/*
 * Maps numbered server error codes to user-facing string resources; the numbers have gaps and
 * several codes share one message.
 */
package se.talmevia.network.api;

import se.talmevia.medley.R;

public enum ErrorCode {

	ERROR1000(R.string.unknownError),
	ERROR1001(R.string.suspendedNotAllowedToBook),
	ERROR1002(R.string.notAllowedToBookDueToNoshows),
	ERROR1003(R.string.unpayedInvoiceNotAllowedToBook),
	ERROR1004(R.string.isNotAllowedToBook),
	ERROR1005(R.string.passCancelledNotAllowedToBook),
	/**
	 * Codes 1006, 1010 and 1018 all show cannotBookNoFreeSlots, and 1008 and 1024 both show
	 * cannotBook, so a message cannot be traced back to one code.
	 */
	ERROR1006(R.string.cannotBookNoFreeSlots),
	ERROR1007(R.string.bookingClashes),
	ERROR1008(R.string.cannotBook),
	ERROR1009(R.string.cannotBookDebookWaitinglist),
	ERROR1010(R.string.cannotBookNoFreeSlots),
	ERROR1014(R.string.debookErrorOnlyOwn),
	ERROR1016(R.string.debookErrorTooClose),
	ERROR1018(R.string.cannotBookNoFreeSlots),
	ERROR1019(R.string.alreadyOnWaitingList),
	ERROR1020(R.string.alreadyBooked),
	ERROR1021(R.string.tooLateToBookWaitingList),
	ERROR1022(R.string.waitinglistBookingClashes),
	ERROR1023(R.string.previousWaitingOverlaps),
	ERROR1024(R.string.cannotBook),
	ERROR1025(R.string.cannotDeleteWithPrintedTicket),
	ERROR1026(R.string.cannotBookWaitinglistWhenOrdinaryLeft),
	ERROR1028(R.string.needToAcceptBookingTerms),
	ERROR1101(R.string.notOkToBook);
	
	/**
	 * Android string resource id for the message, read directly since the field is public and
	 * final.
	 */
	public final int messageResId;
	
	private ErrorCode(int messageResId) {
		this.messageResId = messageResId; 
	}
	
}
