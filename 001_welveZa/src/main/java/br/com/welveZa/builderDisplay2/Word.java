package br.com.welveZa.builderDisplay2;

/**
 * One token of the text. pieceBefore + word + pieceAfter, written in index order, reproduces the
 * output text around it.
 */
public class Word {
   // position of the word
   private int index;
   
   // piece before the word
   private String pieceBefore;
   
   // word
   private String word;
   
   // piece after, or the next word
   private String pieceAfter;
   
   // indicates that, according to the Chunk size, this word is equal to a word in the plagiarism file
   private boolean equalWord;
   
   // indicates that, according to the Chunk size, this word is the first one of the sequence of equal words in the file under analysis
   private boolean initTag;
   
   // indicates that, according to the Chunk size, this word is the last one of the sequence of equal words in the file under analysis
   private boolean endsTag;

   /**
    * initTag and endsTag start false and are set only by WordBO marking.
    */
   public Word(int index, String pieceBefore, String word, String pieceAfter, boolean equalWord) {
      this.index = index;
      this.pieceBefore = pieceBefore;
      this.word = word;
      this.pieceAfter = pieceAfter;
      this.equalWord = equalWord;
   }

   public Word() {}     
   
   
   public int getIndex() {
      return index;
   }

   public void setIndex(int index) {
      this.index = index;
   }
   
   public String getPieceBefore() {
      return pieceBefore;
   }

   public void setPieceBefore(String pieceBefore) {
      this.pieceBefore = pieceBefore;
   }

   public String getWord() {
      return word;
   }

   public void setWord(String word) {
      this.word = word;
   }

   public String getPieceAfter() {
      return pieceAfter;
   }

   public void setPieceAfter(String pieceAfter) {
      this.pieceAfter = pieceAfter;
   }

   public boolean isEqualWord() {
      return equalWord;
   }

   public void setEqualWord(boolean isEqualWord) {
      this.equalWord = isEqualWord;
   }

   /**
    * initTag and endsTag are read by WordBO.report to open and close a highlight span. They are
    * only meaningful when equalWord is true.
    */
   public boolean initTag() {
      return initTag;
   }

   public void setInitTag(boolean initTag) {
      this.initTag = initTag;
   }

   public boolean endsTag() {
      return endsTag;
   }

   public void setEndsTag(boolean endsTag) {
      this.endsTag = endsTag;
   }

  @Override
   public String toString() {
      // The span flags are left out of this output.
      return "Word{" + "\n " + " index=" + index + "\n " + " pieceBefore=" + pieceBefore + "\n " + " word=" + word + "\n " + 
             " pieceAfter=" + pieceAfter + "\n " + " equalWord=" + equalWord + "\n" + "}" + "\n\n";
   }
   
   
      
}
