/*
 * Holds one quiz question: its number and id, the question text, three answer texts, the number of
 * the correct answer, an image link, and progress in selectedAns, wasSkipped and wasAnswered. The
 * fields are package-private, so code in this package can read and change them directly as well as
 * through the getters and setters. selectedAns has no accessor and is reachable only that way.
 * Neither constructor checks its arguments, so null texts or any corAns value are stored as given.
 */
package pelrano.drpcivehun;

public class Intrebari {

    String ansA;
    String ansB;
    String ansC;
    int corAns;
    String imgLink;
    String qId;
    int qnr;
    String qst;
    /**
     * Starts at 0 for every new question; neither constructor sets it.
     */
    int selectedAns = 0;
    boolean wasSkipped;
    boolean wasAnswered;


    public Intrebari(int qnr, String qId, String qst, String ansA, String ansB, String ansC, String imgLink, int corAns) {
        this.ansA = ansA;
        this.ansB = ansB;
        this.ansC = ansC;
        this.corAns = corAns;
        this.imgLink = imgLink;
        this.qId = qId;
        this.qnr = qnr;
        this.qst = qst;
        wasSkipped = false;
        wasAnswered = false;
    }

    /**
     * Same as the other constructor except that wasAnswered comes from the caller, for a question
     * rebuilt with its answered state; wasSkipped still starts false.
     */
    public Intrebari(int qnr, String qId, String qst, String ansA, String ansB, String ansC, String imgLink, int corAns, boolean wasAnswered) {
        this.ansA = ansA;
        this.ansB = ansB;
        this.ansC = ansC;
        this.corAns = corAns;
        this.imgLink = imgLink;
        this.qId = qId;
        this.qnr = qnr;
        this.qst = qst;
        wasSkipped = false;
        this.wasAnswered = wasAnswered;
    }

    public boolean isWasAnswered() {
        return wasAnswered;
    }

    public void setWasAnswered(boolean wasAnswered) {
        this.wasAnswered = wasAnswered;
    }

    public boolean isWasSkipped() {
        return wasSkipped;
    }

    public void setWasSkipped(boolean wasSkipped) {
        this.wasSkipped = wasSkipped;
    }

    public String getAnsA() {
        return ansA;
    }

    public void setAnsA(String ansA) {
        this.ansA = ansA;
    }

    public String getAnsB() {
        return ansB;
    }

    public void setAnsB(String ansB) {
        this.ansB = ansB;
    }

    public String getAnsC() {
        return ansC;
    }

    public void setAnsC(String ansC) {
        this.ansC = ansC;
    }

    public int getCorAns() {
        return corAns;
    }

    public void setCorAns(int corAns) {
        this.corAns = corAns;
    }

    public String getImgLink() {
        return imgLink;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    public String getqId() {
        return qId;
    }

    public void setqId(String qId) {
        this.qId = qId;
    }

    public int getQnr() {
        return qnr;
    }

    public void setQnr(int qnr) {
        this.qnr = qnr;
    }

    public String getQst() {
        return qst;
    }

    public void setQst(String qst) {
        this.qst = qst;
    }
}
