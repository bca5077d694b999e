/*
 * Serializable path-and-size record whose equals and hashCode read only filePath, so hash-based
 * collections treat entries with the same path as one, whatever their size.
 */
package bean;

import java.io.Serializable;

/**
 * 比较本地文件，其绝对路径可以作为唯一性的对象判断 实现可序列化接口，可以进行传递
 *
 */
public class LocalFileInfo implements Serializable {
	private static final long serialVersionUID = 1715015780627913942L;
	public String filePath;
	public long size;

	@Override
	public boolean equals(Object obj) {
		// A null argument gives false, and the size field never takes part in the comparison.
		return obj == null ? false : filePath.equals(((LocalFileInfo) obj).filePath);
	}

	@Override
	public int hashCode() {
		// Hashes only filePath, matching equals, so equal objects share a hash.
		return filePath.hashCode();
	}

}
