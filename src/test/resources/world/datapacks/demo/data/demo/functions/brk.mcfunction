@for k 1 10
$score64 players add B count $(k)
@if score64 B count matches 6..
@break
@endif
@endfor
