/*
 * Reply with email delivery settings, an incomplete-result flag and a list of copy options. It
 * also keeps a selected copy on the client side, which defaults to the first option.
 */
package ru.belsania.plus.domain.response;

import java.util.List;

public class DeliveryInfoResponse extends BaseResponse {
	
	public DeliveryInfoEmail 	additionalEmail;
	public DeliveryInfoEmail 	email;
	public boolean 				sendIncompleteResult;
	public List<DeliveryInfoCopies> copies;
	
	private DeliveryInfoCopies selectedCopy;
	
	/**
	 * On the first call with no selection, this caches copies.get(0). With no copies it returns
	 * null and leaves the selection unset, and after setSelectedCopy(null) it falls back to the
	 * first copy again.
	 */
	public DeliveryInfoCopies currentSelectedCopy() {
		if (copies == null || copies.size() == 0) {
			return null;
		}
		if (selectedCopy == null) {
			selectedCopy = copies.get(0);
		}
		return selectedCopy;
	}
	
	public void setSelectedCopy(DeliveryInfoCopies copy) {
		selectedCopy = copy;
	}
	
	public static class DeliveryInfoEmail {
		
		public String email;
		public boolean isTurnedOn;
	}
	
	public static class DeliveryInfoCopies {
		
		public int id;
		public String name;
		public String description;
		public int price;
	}
}
