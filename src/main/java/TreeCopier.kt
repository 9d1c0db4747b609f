/*
 * Implements a FileVisitor that is meant to be passed to Files.walkFileTree with the source root.
 * Each folder is created in the target before its entries are visited, and each file is copied
 * over any existing file. When preserving, a folder's time is set only after its contents are
 * done, because copying files into it would change that time. Entries that cannot be read are
 * logged and skipped.
 */
import com.welvavex.kmp.util.warn
import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.FileVisitor
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.BasicFileAttributes

/**
 * Copies the tree under [source] to [target], folders and files, replacing files already there.
 * With [preserve], file attributes and folder times are copied too.
 */
class TreeCopier(private val source: Path, private val target: Path, private val preserve: Boolean) : FileVisitor<Path> {
    /**
     * Resolving the relative path as a string keeps this working when source and target are on
     * different file systems. For example, source /a, path /a/b/c.txt and target /t give
     * /t/b/c.txt.
     */
    private fun targetOf(path: Path): Path = target.resolve(source.relativize(path).toString())

    override fun preVisitDirectory(dir: Path, attrs: BasicFileAttributes): FileVisitResult {
        Files.createDirectories(targetOf(dir))
        return FileVisitResult.CONTINUE
    }

    override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
        val options = if (preserve) {
            arrayOf(StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES)
        } else {
            arrayOf(StandardCopyOption.REPLACE_EXISTING)
        }
        Files.copy(file, targetOf(file), *options)
        return FileVisitResult.CONTINUE
    }

    /**
     * Returning CONTINUE means one unreadable entry does not stop the rest of the copy.
     */
    override fun visitFileFailed(file: Path, exc: IOException): FileVisitResult {
        warn("Unable to copy: $file", exc)
        return FileVisitResult.CONTINUE
    }

    /**
     * Skipped when listing the folder failed; in that case the target folder keeps the time that
     * copying gave it.
     */
    override fun postVisitDirectory(dir: Path, exc: IOException?): FileVisitResult {
        if (preserve && exc == null) {
            Files.setLastModifiedTime(targetOf(dir), Files.getLastModifiedTime(dir))
        }
        return FileVisitResult.CONTINUE
    }
}
