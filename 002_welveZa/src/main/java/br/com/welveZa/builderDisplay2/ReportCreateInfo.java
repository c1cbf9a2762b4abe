/*
 * Holds the data for one comparison report of two files in plain mutable fields. Fields ending in
 * 1 and 2 hold the same kind of value for the first and the second file, and the rest hold values
 * for the whole report. No method checks, derives or converts anything: each getter returns what
 * its setter last stored. Unset references stay null and both booleans start as false.
 */
package br.com.welveZa.builderDisplay2;

public class ReportCreateInfo
{
    /**
     * Header and footer text are kept exactly as given; nothing here formats or escapes them.
     */
    private String footerInformation;

    private String headerInformation;

    private String file1Path;

    private String file2Path;

    private String file1Name;

    private String file2Name;

    private String file2CodeName;

    private String file1CodeName;

    private String file2LinkSource;
    
    private String file1LinkSource;
    
    /**
     * Per-file failure text, kept separately so one file can fail while the other carries no
     * message.
     */
    private String file1MsgFailure;
 
    private String file2MsgFailure;

    /**
     * The three output locations are independent fields, so setting the display path does not fill
     * in the PDF path or the equal-chunks path.
     */
    private String equalsChunksFilePath;
    
    private String displayFilePath;
    
    private String displayFilePathPdf;

    /**
     * chunksIn1, chunksIn2, similarity and commonChunks are stored as text, so a caller that needs
     * a number must parse it; the class never checks their format.
     */
    private String chunksIn1;

    private String chunksIn2;

    private String similarity;
    
    /**
     * Set independently of similarity and never compared with it, so a caller that changes
     * similarity must also update this flag to keep the two consistent.
     */
    private boolean similarityIsMoreThan3;
    
    private String commonChunks;
    
    /**
     * Defaults to false, so a report object on which the setter was never called reads as not
     * processed.
     */
    private boolean successfullyProcessed;
    
	public String getEqualsChunksFilePath() {
		return equalsChunksFilePath;
	}
	
	public String getDisplayFilePath() {
		return displayFilePath;
	}

	public void setDisplayFilePath(String displayFilePath) {
		this.displayFilePath = displayFilePath;
	}

	public String getDisplayFilePathPdf() {
		return displayFilePathPdf;
	}

	public void setDisplayFilePathPdf(String displayFilePathPdf) {
		this.displayFilePathPdf = displayFilePathPdf;
	}

	public void setEqualsChunksFilePath(String equalsChunksFilePath) {
		this.equalsChunksFilePath = equalsChunksFilePath;
	}

	public String getFile1Path() {
		return file1Path;
	}
	
	public void setFile1Path(String file1Path) {
		this.file1Path = file1Path;
	}
	
	public String getFile2Path() {
		return file2Path;
	}
	
	public void setFile2Path(String file2Path) {
		this.file2Path = file2Path;
	}
	
    
    public String getFile1Name()
    {
        return file1Name;
    }

    
    public void setFile1Name( String file1Name )
    {
        this.file1Name = file1Name;
    }

    
    public String getFile2Name()
    {
        return file2Name;
    }

    
    public void setFile2Name( String file2Name )
    {
        this.file2Name = file2Name;
    }

    
    public String getFooterInformation()
    {
        return footerInformation;
    }

    
    public void setFooterInformation( String footerInformation )
    {
        this.footerInformation = footerInformation;
    }

    
    public String getHeaderInformation()
    {
        return headerInformation;
    }

    
    public void setHeaderInformation( String headerInformation )
    {
        this.headerInformation = headerInformation;
    }


    public void setChunksIn1(String chunksIn1)
    {
        this.chunksIn1 = chunksIn1;
    }

    public String getChunksIn1()
    {
        return chunksIn1;
    }


    public void setChunksIn2(String chunksIn2)
    {
        this.chunksIn2 = chunksIn2;
    }

    public String getChunksIn2()
    {
        return chunksIn2;
    }


    public void setSimilarity(String similarity)
    {
        this.similarity = similarity;
    }

    public String getSimilarity()
    {
        return similarity;
    }

    
    public void setCommonChunks(String commonChunks)
    {
        this.commonChunks = commonChunks;
    }

    public String getCommonChunks()
    {
        return commonChunks;
    }
    
    
    
    
    public String getFile2CodeName()
	{
		return file2CodeName;
	}

	public void setFile2CodeName(String file2CodeName)
	{
		this.file2CodeName = file2CodeName;
	}

	public String getFile1CodeName()
	{
		return file1CodeName;
	}

	public void setFile1CodeName(String file1CodeName)
	{
		this.file1CodeName = file1CodeName;
	}

	public String getFile2LinkSource()
    {
        return file2LinkSource;
    }

    
    public void setFile2LinkSource( String file2LinkSource )
    {
        this.file2LinkSource = file2LinkSource;
    }

    /**
     * Recupera o valor do atributo 'file1LinkSource'
     *
     * @return file1LinkSource String
     */
    public String getFile1LinkSource()
    {
        return file1LinkSource;
    }

    /**
     * Altera o valor do atributo 'file1LinkSource'
     *
     * @param file1LinkSource String
     */
    public void setFile1LinkSource( String file1LinkSource )
    {
        this.file1LinkSource = file1LinkSource;
    }
    
    public String getFile2MsgFailure()
	{
		return file2MsgFailure;
	}

	public void setFile2MsgFailure(String file2MsgFailure)
	{
		this.file2MsgFailure = file2MsgFailure;
	}

	public String getFile1MsgFailure()
	{
		return file1MsgFailure;
	}

	public void setFile1MsgFailure(String file1MsgFailure)
	{
		this.file1MsgFailure = file1MsgFailure;
	}

	/**
	 * Uses a get prefix for a boolean rather than is, so callers must use this exact name.
	 */
	public boolean getSuccessfullyProcessed() {
		return successfullyProcessed;
	}

	public void setSuccessfullyProcessed(boolean successfullyProcessed) {
		this.successfullyProcessed = successfullyProcessed;
	}

	public void setSimilarityIsMoreThan3(boolean similarityIsMoreThan3) {
		this.similarityIsMoreThan3 = similarityIsMoreThan3;
	}

	/**
	 * Has neither a get nor an is prefix, so tools that pair properties by JavaBeans naming will
	 * not match it with setSimilarityIsMoreThan3; callers must invoke it directly.
	 */
	public boolean similarityIsMoreThan3() {
		return similarityIsMoreThan3;
	}

}
