/*
 * Holds one word of a source text with the text around it and the marking state that WordBO.report
 * fills in and then reads to write HTML spans around three-word chunks shared with another text.
 */
package br.com.welveZa.builderDisplay2;

public class Word
{
    private int index;

    /**
     * Text written before and after the word; report escapes it and turns each newline into a line
     * break.
     */
    private String pieceBefore;

    private String word;

    private String pieceAfter;

    private boolean equalWord;

    /**
     * Space-separated chunk labels, for example "c_5 c_6", which report writes as
     * cs_f='.c_5,.c_6'.
     */
    private String equalChunks;
    
    /**
     * Overwritten by each chunk that starts at this word, so only the last one is kept.
     */
    private String firstEqualChunks;
    
    /**
     * Overlapping chunks merge into one span: a chunk starting one word later clears the previous
     * end flag, and report opens no second span while one is open.
     */
    private boolean initTag, endsTag;
    
    public Word( int index, String pieceBefore, String word, String pieceAfter, boolean equalWord, String equalChunks )
    {
        this.index = index;
        this.pieceBefore = pieceBefore;
        this.word = word;
        this.pieceAfter = pieceAfter;
        this.equalWord = equalWord;
        this.equalChunks = equalChunks;
    }
    
    /**
     * Leaves the strings null, the flags false and index 0.
     */
    public Word()
    {
    }


    public int getIndex()
    {
        return index;
    }

    
    public void setIndex( int index )
    {
        this.index = index;
    }

    
    public String getPieceBefore()
    {
        return pieceBefore;
    }

    
    public void setPieceBefore( String pieceBefore )
    {
        this.pieceBefore = pieceBefore;
    }

    
    public String getWord()
    {
        return word;
    }

    
    public void setWord( String word )
    {
        this.word = word;
    }

    
    public String getPieceAfter()
    {
        return pieceAfter;
    }

    
    public void setPieceAfter( String pieceAfter )
    {
        this.pieceAfter = pieceAfter;
    }

    
    public boolean isEqualWord()
    {
        return equalWord;
    }

    
    public void setEqualWord( boolean isEqualWord )
    {
        this.equalWord = isEqualWord;
    }

    
    /**
     * Returns "" for null, so report can test isEmpty and append labels without a null check.
     */
    public String getEqualChunks()
    {
        return equalChunks == null ? "" : equalChunks;
    }

    
    public void setEqualChunks( String equalChunks )
    {
        this.equalChunks = equalChunks;
    }


	public String getFirstEqualChunks()
	{
		return firstEqualChunks == null ? "" : firstEqualChunks;
	}

	public void setFirstEqualChunks( String firstEqualChunks )
	{
		this.firstEqualChunks = firstEqualChunks;
	}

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

	/**
	 * Leaves out initTag and endsTag.
	 */
	@Override
	public String toString()
	{
		return "Word{\n  index=" + index + "\n  pieceBefore=" + pieceBefore + "\n  word=" + word + "\n  pieceAfter=" + pieceAfter + "\n  equalWord=" + equalWord + "\n  equalChunks="
				+ equalChunks + "\n  firstEqualChunks=" + firstEqualChunks + "\n}\n\n";
	}

	
    
    
}
