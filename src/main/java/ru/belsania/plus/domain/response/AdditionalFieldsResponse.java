package ru.belsania.plus.domain.response;

public class AdditionalFieldsResponse extends BaseResponse {
	//Параметры, которые нужно заполнить в форме на регистрацию
	public boolean phase;
	public boolean term;
	public boolean height;
	public boolean weight;
	public boolean diures;

	/**
	 * Для проверки на показ формы
	 * @return - true если форма должна быть показана
	 */
	public boolean isAtLeastOneField(){
		// Same as OR-ing the five flags. A new flag must be added here too, or it will never cause
		// the form to show.
		if (phase == true) return true;
		if (term == true) return true;
		if (height == true) return true;
		if (weight == true) return true;
		if (diures == true) return true;
		return false;
	}
}
