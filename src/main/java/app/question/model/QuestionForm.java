/*
 * Holds a question while it is built across screens. QuestionFragment sets serverCode and passes
 * the form on in a Bundle.
 */
package app.question.model;

import com.obmevio.android.api.response.QuestionTypeData;

import java.io.Serializable;
import java.util.List;

public class QuestionForm implements Serializable {
    public String serverCode;
    public int typeId;
    public QuestionTypeData typeData;
    public String content;
    public List<String> attachments;
}
