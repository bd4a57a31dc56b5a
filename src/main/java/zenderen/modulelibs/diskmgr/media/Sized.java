package zenderen.modulelibs.diskmgr.media;

/**
 * 标识是否有大小
 */
public interface Sized {

	/**
	 * 获取大小
	 * 
	 * @return 大小
	 */
	long getSize();
}
