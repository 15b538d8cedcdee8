/*
 * Builds HTML fragments for a test's detail page from its content sections, sub-tests and property
 * sections, using string templates fetched through Resources. Sections are picked by their title
 * key and usually rendered as a bold heading plus a paragraph through wrapWithTag, which also
 * shortens long interpretation headings via filterString. getExpandableHtml is the fullest path:
 * tablet main text, interpretation sections, type-specific sub-test links or collapsible sections,
 * then an order link, all placed inside a script-bearing page template. One shared instance is
 * handed out by instance().
 */
package ru.belsania.plus.helpers;

import java.sql.SQLException;
import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.db.DatabaseHelper;
import ru.belsania.plus.domain.ContentSection;
import ru.belsania.plus.domain.SophisticatedProperty;
import ru.belsania.plus.domain.SophisticatedSection;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.utils.Resources;

/**
 * <p>HtmlProcessor is a collection of helpers methods to generate structured HTML
 * inside arbitrary content areas.</p>
 * <p>Class is meant to be a Singleton</p>
 * 
 * 
 */
public class HtmlProcessor {

	private Resources mResources = Resources.instance(); // saves self from boilerplate code
	
	private static HtmlProcessor SharedInstance;
	
	public static final String ORDER_TAG = "http://order.test";
	public static final String TEST_TAG = "http://test.test";
	
	private HtmlProcessor() {
	}
	
	/**
	 * Creates the shared instance on the first call; later calls return the same object.
	 */
	public static HtmlProcessor instance() {
		if(SharedInstance == null) {
			SharedInstance = new HtmlProcessor();
		}
		return SharedInstance;
	}
	
	/**
	 * Keeps the last section titled base_text and the last titled deadline, then appends them in
	 * that fixed order whatever the list order; a missing one is skipped. The deadline paragraph
	 * is its content followed by a day word chosen from its final digit.
	 */
	public void customizeMainHtml(StringBuilder htmlBody, Test test) {		
		ContentSection base = null, deadline = null;
		for(ContentSection section : test.getContentSections()) {
			if(section.getTitle().equals("base_text")) {
				base = section;
			}
			if(section.getTitle().equals("deadline")) {
				deadline = section;
			}
		}
		if(base != null){
			htmlBody.append(wrapWithTag(test.getTitle(),TAG_B));			
			htmlBody.append(wrapWithTag(base.getContentString(),TAG_P));			
		}
		if(deadline != null){
			htmlBody.append(wrapWithTag(deadline.getName(),TAG_B));			
			htmlBody.append(wrapWithTag(deadline.getContentString()+ " " + getFormattedDayPrefix(deadline.getContentString()),TAG_P));			
		}		
	}
	
	/**
	 * Unlike customizeMainHtml, appends matching sections in list order, and base_text gets no
	 * bold heading.
	 */
	public void customizeMainTabletHtml(StringBuilder htmlBody, Test test) {		
		for(ContentSection section : test.getContentSections()) {
			if(section.getTitle().equals("base_text")) {
				htmlBody.append(wrapWithTag(section.getContentString(),TAG_P));					
			}
			if(section.getTitle().equals("indications") ||
			   section.getTitle().equals("rules") ||
			   section.getTitle().equals("factors")) {
				htmlBody.append(wrapWithTag(section.getName(),TAG_B));			
				htmlBody.append(wrapWithTag(section.getContentString(),TAG_P));			
			}
		}
	}
	
	/**
	 * With a title the result is the bold title, a closing br tag and the content inside one
	 * paragraph, e.g. wrap("A","x") gives <p><b>A</b></br>x</p>; without a title it is just
	 * <p>x</p>.
	 */
	public String wrap(String title, String content){
		StringBuilder stringBuilder = new StringBuilder();
		
		if(title == null){
			String paragraph = wrapWithTag(content, TAG_P);
			stringBuilder.append(paragraph);
		}else{
			String titledContent = wrapWithTag(title, TAG_B);
			titledContent = appendTag(titledContent, TAG_BR).concat(content);
			String paragraph = wrapWithTag(titledContent, TAG_P);
			stringBuilder.append(paragraph);
		}
	        
        return stringBuilder.toString();
	}
	
	public final String TAG_B = "b";
	public final String TAG_P = "p";
	public final String TAG_BR = "br";
	
	public String wrapWithTag(String content, String tag){
		// String.format renders null content as the text null, and filtering runs on the whole
		// tagged string.
		String result = String.format("<%s>%s</%s>", tag, content, tag);
		
		return filterString(result);
	}
	
	public String appendTag(String content, String tag){
		// Appends only the closing form of the tag, e.g. appendTag("x","p") gives x</p>.
		return String.format("%s</%s>", content, tag);
	}
	
	public String expandableDiv(final String title, final String content, int i){
		
		// Both templates receive the same index i, so a link and its section share it.
		String divTitle = mResources.string(R.string.html_expandable_link_template, i, title);
		divTitle = appendTag(divTitle, TAG_P);
		
		String divContent = mResources.string(R.string.html_expandable_section_template, i, content);
		
		StringBuilder resultStringBuilder = new StringBuilder();
		resultStringBuilder.append(divTitle);
		resultStringBuilder.append(divContent);
		
		return resultStringBuilder.toString();
	}
	
	public String orderLink(int testID){
		int templateId = R.string.html_order_template;
		String linkTemplate = mResources.string(templateId, testID);
		String result = "";
		
		return result;
	}
	
	private String getFormattedDayPrefix(String number){
		int  stringId = R.string.html_day_template_1;

        // Subtracting 48 turns a final character '0' to '9' into its digit; the string must be
        // non-empty or charAt throws. Last digit 1 picks template 3 ("21"), 2 to 4 picks template
        // 2 ("12" gives 2), and anything else, a non-digit included, keeps template 1.
        int lastDigit = number.charAt(number.length() - 1) - 48;
        if(lastDigit == 1){
        	stringId = R.string.html_day_template_3;
        } else if(lastDigit >= 2 && lastDigit <= 4){
        	stringId = R.string.html_day_template_2;
        }		
        return "" + Resources.instance().string(stringId);
	}
	
	/**
	 * renderHtml may already hold text; the filled template is appended to it and the whole
	 * builder's text is returned.
	 */
	public String getExpandableHtml(StringBuilder renderHtml, Test test) {
		StringBuilder content = new StringBuilder();
		
		customizeMainTabletHtml(content, test);
		content.append(getExpandableBodyPart(test));
		
		renderHtml.append(mResources.string(R.string.html_test_with_js, content.toString()));
		return renderHtml.toString();
	}
	
	private String getExpandableBodyPart(Test test) {
		StringBuilder content = new StringBuilder();
		for(ContentSection section : test.getContentSections()) {
			if(section.getTitle().equals("interp_base") ||
			   section.getTitle().equals("interp_edizm") ||
			   section.getTitle().equals("interp_refzn") ||
			   section.getTitle().equals("interp_povish") ||
			   section.getTitle().equals("interp_ponig")) {
				content.append(wrapWithTag(section.getName(),TAG_B));			
				content.append(wrapWithTag(section.getContentString(),TAG_P));							
			}
		}
		// Only complex and sophisticated tests add extra parts; other types go straight to the
		// order link, which every test gets.
		switch(test.getTestType()) {
		case TEST_COMPLEX:
			List<Test> tests = null;
			try {
				tests = DatabaseHelper.instance().getSubTestsForTest(test);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			StringBuilder subtestsSection = new StringBuilder();
			for(Test subTest : tests) {
				// Each sub-test becomes a link built from TEST_TAG, its id and its title.
				subtestsSection.append(getSubtestLink(subTest));
			}
			content.append(subtestsSection.toString());
			break;
		case TEST_SOPHISTICATED:
			int index = 0;
			for(SophisticatedSection section : test.getSophiscatedSections()) {
				StringBuilder propsStrings = new StringBuilder();
				
				String sectionTitle = section.getTitle();
				
				for(SophisticatedProperty property : section.getProperties()) {
					propsStrings.append(wrapWithTag(property.getTitle(),TAG_B));		
					propsStrings.append(wrapWithTag(property.getSection(),TAG_P));	
				}
				
				String sectionBody = propsStrings.toString();

				// index counts sections from 0, so the collapsible blocks get ids div_0, div_1 and
				// so on.
				content.append(getExpandableSection(sectionTitle, sectionBody, index));
				index++;
			}
			break;		
		}
		content.append(getOrderLink(test));
		return content.toString();		
	}

	private String getExpandableSection(String header, String body, int i) {
		String id = "div_" + i;
		// The same id fills two template slots, pairing the header and body of one block.
		return mResources.string(R.string.html_expandable_template, id, header, id, body);
	}
	
	private String getOrderLink(Test test) {
		int testId = test.getTestId();
		
		return mResources.string(R.string.html_make_order_link, ORDER_TAG, testId);
	}
	
	private String getSubtestLink(Test subTest) {
		int testId = subTest.getTestId();
		String title = subTest.getTitle();
		
		return mResources.string(R.string.html_subtest_link, TEST_TAG, testId, title);
	}
	
	private String filterString(String string){
		// Shortens five long result-interpretation headings to the short forms given; text without
		// them passes unchanged.
		String result = string.replace(
				"Интерпретация результатов (общие слова)",
				"Общая интерпретация"
				);
		
		result = result.replace(
				"Интерпретация результатов (единицы измерения)",
				"Единицы измерения"
				);
		
		result = result.replace(
				"Интерпретация результатов (референсные значения)",
				"Референсные значения"
				);
		
		result = result.replace(
				"Интерпретация результатов (повышение)",
				"Повышение"
				);
		
		result = result.replace(
				"Интерпретация результатов (понижение)",
				"Понижение"
				);
		return result;
	}
	
}
